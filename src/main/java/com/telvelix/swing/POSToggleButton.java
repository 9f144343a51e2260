/*
 * Toggle button for touch use, at least 60 by 40 pixels scaled to the screen, without a focus
 * outline.
 */
package com.telvelix.swing;

import javax.swing.JToggleButton;

/**
 * Touch-screen toggle button.
 */
public class POSToggleButton extends JToggleButton {

	public POSToggleButton(String text) {
		super(text);
		setFocusPainted(false);
		setMinimumSize(PosUIManager.getSize(60, 40));
	}
}
