/*
 * Gives data access to MenuItemInventoryStatus rows through GenericDAO, bound to that entity
 * class, with one shared instance from getInstance.
 */
package com.telvelix.model.dao;

import com.telvelix.model.MenuItemInventoryStatus;

public class MenuItemInventoryStatusDAO extends GenericDAO<MenuItemInventoryStatus> {
	private static final MenuItemInventoryStatusDAO instance = new MenuItemInventoryStatusDAO();

	public MenuItemInventoryStatusDAO() {
		super(MenuItemInventoryStatus.class);
	}

	public static MenuItemInventoryStatusDAO getInstance() {
		return instance;
	}
}
