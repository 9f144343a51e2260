/*
 * Builds a customer selector dialog around one lazily created, shared ClubMemberSelectionPane,
 * which is reset to the given order type and re-rendered on every call.
 */
package com.telvelix.customer;

import com.telvelix.customer.clubmember.ClubMemberSelectionPane;
import com.telvelix.model.OrderType;

public class CustomerSelectorFactory {
	private static CustomerSelector customerSelector;

	public static CustomerSelectorDialog createCustomerSelectorDialog(OrderType orderType) {
		if (customerSelector == null) {
			customerSelector = new ClubMemberSelectionPane(null);
		}
		customerSelector.setOrderType(orderType);
		customerSelector.redererCustomers();

		return new CustomerSelectorDialog(customerSelector);
	}
}
