package com.telvelix.swing;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JScrollPane;

/**
 * Scroll pane with scroll bars wide enough for a finger.
 */
public class PosScrollPane extends JScrollPane {

	public PosScrollPane(Component view) {
		super(view);
		int width = PosUIManager.getSize(30);
		// Only the width of the vertical bar and the height of the horizontal bar matter; the
		// zeros are placeholders.
		getVerticalScrollBar().setPreferredSize(new Dimension(width, 0));
		getHorizontalScrollBar().setPreferredSize(new Dimension(0, width));
		// 16 unscaled pixels per arrow or wheel step.
		getVerticalScrollBar().setUnitIncrement(16);
	}
}
