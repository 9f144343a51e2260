/*
 * Serves as the singleton DAO for InventoryVendor, offering only the shared GenericDAO reads and
 * writes.
 */
package com.telvelix.model.dao;

import com.telvelix.model.InventoryVendor;

public class InventoryVendorDAO extends GenericDAO<InventoryVendor> {
	private static final InventoryVendorDAO instance = new InventoryVendorDAO();

	public InventoryVendorDAO() {
		super(InventoryVendor.class);
	}

	public static InventoryVendorDAO getInstance() {
		return instance;
	}
}
