/*
 * Serves as the singleton DAO for InventoryUnit, adding a lookup by name.
 */
package com.telvelix.model.dao;

import com.telvelix.model.InventoryUnit;

public class InventoryUnitDAO extends GenericDAO<InventoryUnit> {
	private static final InventoryUnitDAO instance = new InventoryUnitDAO();

	public InventoryUnitDAO() {
		super(InventoryUnit.class);
	}

	public static InventoryUnitDAO getInstance() {
		return instance;
	}

	/**
	 * Returns null when no unit has the name; with duplicate names, any one of them may come back.
	 */
	public InventoryUnit findByName(String name) {
		return findFirst("name", name); //$NON-NLS-1$
	}
}
