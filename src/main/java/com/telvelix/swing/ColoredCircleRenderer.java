/*
 * Renders a ColorPref cell as a row of filled circles, one for each set flag, in the fixed order
 * red, orange, yellow, green, blue, purple. The render call collects the colours, and
 * paintComponent draws them over the normal cell background.
 */
package com.telvelix.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import com.telvelix.model.util.ColorPref;

/**
 * Draws a member's colour flags (a ColorPref) as a row of filled circles.
 */
public class ColoredCircleRenderer extends DefaultTableCellRenderer {
	private final List<Color> colors = new ArrayList<>();

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// Passing null stops the default renderer from writing the value's text, while keeping its
		// selection colours and border.
		super.getTableCellRendererComponent(table, null, isSelected, hasFocus, row, column);
		// One renderer instance serves every cell, so the colours from the previous cell are
		// dropped before this cell's flags are read.
		colors.clear();
		if (value instanceof ColorPref) {
			ColorPref pref = (ColorPref) value;
			addColor(pref.isRedFlag(), Color.RED);
			addColor(pref.isOrangeFlag(), Color.ORANGE);
			addColor(pref.isYellowFlag(), Color.YELLOW);
			addColor(pref.isGreenFlag(), Color.GREEN);
			addColor(pref.isBlueFlag(), Color.BLUE);
			addColor(pref.isPurpleFlag(), new Color(128, 0, 128));
		}
		return this;
	}

	private void addColor(boolean flag, Color color) {
		if (flag) {
			colors.add(color);
		}
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		// The diameter is the cell height less 4 pixels, capped at 14 scaled pixels. At 96 dpi a
		// 30-pixel row gives 14 and a 12-pixel row gives 8.
		int d = Math.min(getHeight() - 4, PosUIManager.getSize(14));
		int x = 2;
		for (Color color : colors) {
			g2.setColor(color);
			// Each circle is centred vertically and followed by a 2-pixel gap.
			g2.fillOval(x, (getHeight() - d) / 2, d, d);
			x += d + 2;
		}
		g2.dispose();
	}
}
