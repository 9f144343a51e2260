/*
 * Supplies report rows from ReportItem objects. Each column index in getValueAt maps to one field
 * name in COLUMNS. The cost and cost-percentage columns are computed on every read rather than
 * stored.
 */
package com.telvelix.report;

import com.telvelix.swing.ListTableModel;

import java.util.List;

/**
 * The rows of a sales (sub) report; the column names are the report designs' field names.
 */
public class SalesReportModel extends ListTableModel<ReportItem> {
	private static final String[] COLUMNS = { "name", "unit", "groupName", "quantity", "sales", "discount", "netTotal", "cost", "costPer", "tax",
			"serviceCharge", "grossTotal" };

	public SalesReportModel() {
		super(COLUMNS);
	}

	public List<ReportItem> getItems() {
		return getRows();
	}

	public void setItems(List<ReportItem> items) {
		setRows(items);
	}

	@Override
	public Class<?> getColumnClass(int column) {
		// The first three columns (name, unit, groupName) are text; the rest are reported as
		// Double.
		return column < 3 ? String.class : Double.class;
	}

	@Override
	public Object getValueAt(int row, int column) {
		ReportItem item = rows.get(row);
		double net = item.getNetTotal();
		// Line cost is the per-unit cost times the quantity, e.g. 2.5 × 4 = 10.0.
		double cost = item.getCost() * item.getQuantity();
		switch (column) {
		case 0:
			return item.getName();
		case 1:
			return item.getUnit();
		case 2:
			return item.getGroupName();
		case 3:
			return item.getQuantity();
		case 4:
			return item.getPrice();
		case 5:
			return item.getDiscount();
		case 6:
			return net;
		case 7:
			return cost;
		case 8:
			// Cost as a percentage of the net total, e.g. cost 10 over net 40 gives 25.0. A zero
			// net total gives 0.0 instead of a double division's Infinity or NaN.
			return net == 0 ? 0.0 : cost * 100 / net;
		case 9:
			return item.getTaxTotal();
		case 10:
			return item.getServiceCharge();
		default:
			return item.getGrossTotal();
		}
	}
}
