package com.telvelix.ui.inv;

import com.telvelix.model.InventoryTransaction;

/**
 * Stock in: the quantity, at a unit cost, into a location. A transaction without an item lets the
 * user pick the item in the form.
 */
public class InventoryStockInForm extends InventoryTransactionEntryForm {

	/**
	 * Adds nothing of its own. The base form builds its fields from the transaction's type.
	 */
	public InventoryStockInForm(InventoryTransaction transaction) {
		super(transaction);
	}
}
