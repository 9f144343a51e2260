package com.telvelix.swing;

/**
 * A PosButton with a smaller font, for buttons beside input fields.
 */
public class PosSmallButton extends PosButton {

	public PosSmallButton(String text) {
		super(text);
		// The float cast makes deriveFont set the size; deriveFont(int) would set the style
		// instead.
		setFont(getFont().deriveFont((float) PosUIManager.getFontSize(11)));
	}
}
