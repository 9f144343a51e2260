/*
 * Holds fixed column names and a row list and answers row count, column count and column names
 * from them. Subclasses read the protected rows directly to map columns to values.
 */
package com.telvelix.swing;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Table model over a list of rows; subclasses give getValueAt.
 */
public abstract class ListTableModel<E> extends AbstractTableModel {
	private final String[] columnNames;
	protected List<E> rows;

	public ListTableModel(String[] columnNames) {
		// Starts with an empty, mutable list, so getRows and getRowCount work before any setRows
		// call.
		this(columnNames, new ArrayList<E>());
	}

	public ListTableModel(String[] columnNames, List<E> rows) {
		this.columnNames = columnNames;
		this.rows = rows;
	}

	@Override
	public int getRowCount() {
		return rows.size();
	}

	@Override
	public int getColumnCount() {
		return columnNames.length;
	}

	@Override
	public String getColumnName(int column) {
		return columnNames[column];
	}

	public E getRowData(int row) {
		return rows.get(row);
	}

	public List<E> getRows() {
		return rows;
	}

	public void setRows(List<E> rows) {
		// The list is taken as given, not copied, and the full-data event makes views reload every
		// row.
		this.rows = rows;
		fireTableDataChanged();
	}
}
