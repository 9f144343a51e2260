/*
 * Serves as the singleton DAO for MenuGroup, adding a lookup by name.
 */
package com.telvelix.model.dao;

import com.telvelix.model.MenuGroup;

public class MenuGroupDAO extends GenericDAO<MenuGroup> {
	private static final MenuGroupDAO instance = new MenuGroupDAO();

	public MenuGroupDAO() {
		super(MenuGroup.class);
	}

	public static MenuGroupDAO getInstance() {
		return instance;
	}

	/**
	 * Returns null when no group matches; with duplicate names, any one of them may come back.
	 */
	public MenuGroup findMenuGroupByName(String name) {
		return findFirst("name", name); //$NON-NLS-1$
	}
}
