/*
 * Table model that shows household member records as JSON objects, one per row, across six
 * columns.
 */
package com.telvelix.customer.clubmember;

import com.telvelix.swing.ListTableModel;

import java.util.List;

import org.json.JSONObject;

public class HouseHoldListTableModel extends ListTableModel<JSONObject> {

	private static final String columns[] = { "MEMBER NO.", "FIRST NAME", "LAST NAME", "ACCOUNT NUMBER","COMPANY NAME","STATUS" };

	public HouseHoldListTableModel() {
		super(columns);
	}

	public HouseHoldListTableModel(List<JSONObject> clubMembers) {
		super(columns, clubMembers);
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		JSONObject member = rows.get(rowIndex);

		// Case numbers follow the columns array. Column 3, account number, has no key behind it
		// and shows an empty string, and get throws when a row lacks any of the other keys.
		switch (columnIndex) {
			case 0:
				return member.get("Customer_Id__c");

			case 1:
				return member.get("FirstName");

			case 2:
				return member.get("LastName");

			case 3:
				return "";

			case 4:
				return member.get("Company_Name__c");

			case 5:
				return member.get("Status__c");

		}
		return null;
	}
}
