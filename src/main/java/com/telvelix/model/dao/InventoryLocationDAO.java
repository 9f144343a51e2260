/*
 * Serves as the singleton DAO for InventoryLocation, offering only the shared GenericDAO reads and
 * writes.
 */
package com.telvelix.model.dao;

import com.telvelix.model.InventoryLocation;

public class InventoryLocationDAO extends GenericDAO<InventoryLocation> {
	private static final InventoryLocationDAO instance = new InventoryLocationDAO();

	public InventoryLocationDAO() {
		super(InventoryLocation.class);
	}

	public static InventoryLocationDAO getInstance() {
		return instance;
	}
}
