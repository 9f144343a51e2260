/*
 * Before the standard rendering, JSON's null marker is turned into a Java null, so the cell shows
 * empty. Numbers are then aligned right, and setValue prints Double, Float, BigDecimal, Integer
 * and Long values with two decimals.
 */
package com.telvelix.ui;

import java.awt.Component;
import java.math.BigDecimal;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import org.json.JSONObject;

/**
 * Table cell renderer: amounts with two decimals and aligned right, JSON nulls as blank cells.
 */
public class PosTableRenderer extends DefaultTableCellRenderer {

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		if (JSONObject.NULL.equals(value)) {
			value = null;
		}
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		// Alignment follows the value after the JSON-null swap, so an empty cell aligns left.
		setHorizontalAlignment(value instanceof Number ? RIGHT : LEFT);
		return this;
	}

	@Override
	protected void setValue(Object value) {
		if (value instanceof Double || value instanceof Float || value instanceof BigDecimal || value instanceof Integer
				|| value instanceof Long) {
			// Whole numbers are shown as amounts too, e.g. 5 shows as 5.00. The decimal mark
			// follows the default locale.
			setText(String.format("%.2f", ((Number) value).doubleValue()));
		}
		else {
			super.setValue(value);
		}
	}
}
