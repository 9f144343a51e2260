/*
 * Touch button, at least 60 by 40 pixels at 96 dpi scaled to the screen, without a focus outline.
 */
package com.telvelix.swing;

import javax.swing.Icon;
import javax.swing.JButton;

/**
 * Touch-screen button.
 */
public class PosButton extends JButton {

	public PosButton() {
		// The cast selects the String constructor, since a bare null would be ambiguous with the
		// Icon one.
		this((String) null);
	}

	public PosButton(String text) {
		super(text);
		setFocusPainted(false);
		setMinimumSize(PosUIManager.getSize(60, 40));
	}

	public PosButton(Icon icon) {
		this((String) null);
		setIcon(icon);
	}
}
