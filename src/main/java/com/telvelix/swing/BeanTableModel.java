/*
 * Shows a list of beans as table rows, with each column bound by reflection to a public
 * no-argument getter that is read on every getValueAt call. The paging state (total count, start
 * index, page size) is only stored here and is not tied to the row list. hasNext and the index
 * methods compute from that state alone, while rows holds whatever list the caller sets.
 */
package com.telvelix.swing;

import java.lang.invoke.MethodType;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import org.apache.commons.lang.StringUtils;

/**
 * Table model whose columns show bean properties (read through their getters), one page at a
 * time.
 */
public class BeanTableModel<E> extends AbstractTableModel implements PaginationSupport {
	private final Class<E> beanClass;
	private final List<String> columnNames = new ArrayList<>();
	private final List<Method> getters = new ArrayList<>();
	private List<E> rows = new ArrayList<>();
	private int pageSize;
	private int numRows;
	private int currentRowIndex;

	public BeanTableModel(Class<E> beanClass, int pageSize) {
		this.beanClass = beanClass;
		this.pageSize = pageSize;
	}

	/**
	 * Tries getX first and falls back to isX for booleans, with the property capitalised, so
	 * "price" binds getPrice. An unknown property throws IllegalArgumentException before anything
	 * is added, so columnNames and getters stay the same length.
	 */
	public void addColumn(String name, String property) {
		String suffix = StringUtils.capitalize(property);
		Method getter;
		try {
			getter = beanClass.getMethod("get" + suffix);
		} catch (NoSuchMethodException e) {
			try {
				getter = beanClass.getMethod("is" + suffix);
			} catch (NoSuchMethodException x) {
				throw new IllegalArgumentException(beanClass.getSimpleName() + " has no property " + property);
			}
		}
		columnNames.add(name);
		getters.add(getter);
		fireTableStructureChanged();
	}

	@Override
	public int getRowCount() {
		return rows.size();
	}

	@Override
	public int getColumnCount() {
		return columnNames.size();
	}

	@Override
	public String getColumnName(int column) {
		return columnNames.get(column);
	}

	@Override
	public Class<?> getColumnClass(int column) {
		// Primitive return types are wrapped so that renderers see object types, e.g. a getter
		// returning double gives Double.class.
		return MethodType.methodType(getters.get(column).getReturnType()).wrap().returnType();
	}

	@Override
	public Object getValueAt(int row, int column) {
		try {
			return getters.get(column).invoke(rows.get(row));
		} catch (ReflectiveOperationException e) {
			// A getter that throws or cannot be accessed comes out as an unchecked exception,
			// because getValueAt cannot declare checked ones.
			throw new IllegalStateException(e);
		}
	}

	public E getRow(int row) {
		return rows.get(row);
	}

	public void addRow(E row) {
		rows.add(row);
		fireTableRowsInserted(rows.size() - 1, rows.size() - 1);
	}

	public List<E> getRows() {
		return rows;
	}

	/**
	 * Keeps the caller's list itself, not a copy, so later changes to that list reach the table
	 * without another event.
	 */
	public void setRows(List<E> rows) {
		this.rows = rows;
		fireTableDataChanged();
	}

	public void removeAll() {
		rows.clear();
		fireTableDataChanged();
	}

	@Override
	public int getNumRows() {
		return numRows;
	}

	@Override
	public void setNumRows(int numRows) {
		this.numRows = numRows;
	}

	@Override
	public int getCurrentRowIndex() {
		return currentRowIndex;
	}

	@Override
	public void setCurrentRowIndex(int currentRowIndex) {
		this.currentRowIndex = currentRowIndex;
	}

	@Override
	public int getPageSize() {
		return pageSize;
	}

	@Override
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	@Override
	public boolean hasNext() {
		// True when a full page past the current start still lies below numRows. For example,
		// start 0 with page 20 and 45 rows gives true, while start 40 gives false.
		return currentRowIndex + pageSize < numRows;
	}

	@Override
	public boolean hasPrevious() {
		return currentRowIndex > 0;
	}

	@Override
	public int getNextRowIndex() {
		// With no rows counted, the next start stays 0. Otherwise it is not capped at numRows;
		// hasNext tells whether it is in range.
		return numRows == 0 ? 0 : currentRowIndex + pageSize;
	}

	@Override
	public int getPreviousRowIndex() {
		// Clamped at 0, e.g. start 10 with page 20 goes back to 0.
		return Math.max(0, currentRowIndex - pageSize);
	}
}
