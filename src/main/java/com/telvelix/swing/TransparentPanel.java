package com.telvelix.swing;

import javax.swing.JPanel;

/**
 * Panel that lets its parent's background show through.
 */
public class TransparentPanel extends JPanel {

	public TransparentPanel() {
		// Not opaque, so no background is painted.
		setOpaque(false);
	}
}
