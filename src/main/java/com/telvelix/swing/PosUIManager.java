package com.telvelix.swing;

import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;

/**
 * Scales sizes given for a 96 dpi screen to the screen in use.
 */
public class PosUIManager {
	/**
	 * Never below 1, so low-dpi screens do not shrink sizes. Headless uses 1. At 144 dpi the scale
	 * is 1.5, so 14 becomes 21.
	 */
	private static final float SCALE = GraphicsEnvironment.isHeadless() ? 1f : Math.max(1f, Toolkit.getDefaultToolkit().getScreenResolution() / 96f);

	public static int getSize(int size) {
		return Math.round(size * SCALE);
	}

	public static Dimension getSize(int width, int height) {
		return new Dimension(getSize(width), getSize(height));
	}

	public static int getFontSize(int size) {
		return getSize(size);
	}
}
