package com.telvelix.swing;

import java.awt.Dimension;

import javax.swing.JComboBox;

/**
 * Combo box whose popup is as wide as its widest item, even when the box itself is narrower.
 */
public class OverflowCombobox<E> extends JComboBox<E> {
	private boolean layingOut;

	@Override
	public void doLayout() {
		try {
			// During layout the real width is reported, so parts inside the box are sized to the
			// box.
			layingOut = true;
			super.doLayout();
		} finally {
			layingOut = false;
		}
	}

	/**
	 * The popup takes its width from getSize(), so outside layout the width is widened to what
	 * the widest item needs.
	 */
	@Override
	public Dimension getSize() {
		Dimension size = super.getSize();
		if (!layingOut) {
			// A box 80 px wide whose items need 150 px reports 150, so the popup opens 150 wide.
			size.width = Math.max(size.width, getUI().getPreferredSize(this).width);
		}
		return size;
	}
}
