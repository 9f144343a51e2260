/*
 * Table model that shows transaction records held as JSON objects, one per row, mapping each of
 * twelve column positions to a fixed JSON key.
 */
package com.telvelix.customer;

import com.telvelix.POSConstants;
import com.telvelix.swing.ListTableModel;

import java.text.SimpleDateFormat;
import java.util.List;

import org.json.JSONObject;

public class TransactionListTableModel extends ListTableModel<JSONObject> {

	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * The column order must match the case numbers in getValueAt; column 1 has no key behind it
	 * and always shows an empty string.
	 */
	private static final String columns[] = {
			POSConstants.TICKET_LIST_COLUMN_ID, POSConstants.TICKET_LIST_COLUMN_TABLE,
			POSConstants.TICKET_LIST_COLUMN_SERVER, POSConstants.TICKET_LIST_COLUMN_CREATE_DATE,
			"GRATUITY AMOUNT",
			"FOOD AMOUNT",
			"BEVERAGE AMOUNT",
			"TAX AMOUNT",
			POSConstants.TICKET_LIST_COLUMN_TOTAL, "PAID",
			POSConstants.TICKET_LIST_COLUMN_DUE, "STATUS" };

	public TransactionListTableModel() {
		super(columns);
	}

	public TransactionListTableModel(List<JSONObject> clubMembers) {
		super(columns, clubMembers);
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		JSONObject transaction = getRowData(rowIndex);
		// JSONObject.get throws when a key is absent, so every row must carry all eleven keys read
		// below; a column index above 11 falls through and returns null.
		switch (columnIndex) {
			case 0:
				return transaction.get("POS_Order_Id__c");

			case 1:
				return "";

			case 2:
				return transaction.get("Server_Name__c");

			case 3:
				return transaction.get("CreatedDate");
			case 4:
				return transaction.get("Gratuity_Amount__c");
			case 5:
				return transaction.get("Food_Amount__c");

			case 6:
				return transaction.get("Drink_Amount__c");

			case 7:
				return transaction.get("Sales_Tax__c");

			case 8:
				return transaction.get("Total_Amount__c");

			case 9:
				return transaction.get("Amount_Paid__c");

			case 10:
				return transaction.get("Amount_Due__c");

			case 11:
				return transaction.get("Status__c");

		}
		return null;
	}
}
