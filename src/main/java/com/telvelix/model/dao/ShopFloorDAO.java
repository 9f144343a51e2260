/*
 * Data access for ShopFloor rows through GenericDAO, with one shared instance.
 */
package com.telvelix.model.dao;

import com.telvelix.model.ShopFloor;

public class ShopFloorDAO extends GenericDAO<ShopFloor> {
	private static final ShopFloorDAO instance = new ShopFloorDAO();

	public ShopFloorDAO() {
		super(ShopFloor.class);
	}

	public static ShopFloorDAO getInstance() {
		return instance;
	}
}
