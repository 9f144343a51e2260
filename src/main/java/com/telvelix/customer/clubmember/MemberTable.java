/*
 * JXTable whose constructors pass straight through to the superclass; its only addition reads the
 * selected row as a Customer.
 */
package com.telvelix.customer.clubmember;

import com.telvelix.model.Customer;
import com.telvelix.swing.BeanTableModel;

import java.util.Vector;

import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import org.jdesktop.swingx.JXTable;

public class MemberTable extends JXTable {

	public MemberTable() {
		super();
		
	}

	public MemberTable(TableModel dm) {
		super(dm);
	}

	public MemberTable(TableModel dm, TableColumnModel cm) {
		super(dm, cm);
	}

	public MemberTable(int numRows, int numColumns) {
		super(numRows, numColumns);
	}

	public MemberTable(Vector<?> rowData, Vector<?> columnNames) {
		super(rowData, columnNames);
	}

	public MemberTable(Object[][] tableData, Object[] columnNames) {
		super(tableData, columnNames);
	}

	public MemberTable(TableModel dm, TableColumnModel cm, ListSelectionModel sm) {
		super(dm, cm, sm);
	}

	/**
	 * Returns null when no row is selected or the model is not a BeanTableModel. Otherwise the
	 * view row is converted to a model row, so sorting still yields the right bean, and the bean
	 * is cast to Customer, which throws if the model holds another type.
	 */
	public Customer getSelectedMember() {
		TableModel model = getModel();
		if(model instanceof BeanTableModel) {
			int selectedRow = getSelectedRow();
			if (selectedRow == -1)
				return null;
			int indexToModel = convertRowIndexToModel(selectedRow);
			return (Customer) ((BeanTableModel<?>) model).getRow(indexToModel);
		}
		return null;
	}
}
