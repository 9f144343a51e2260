/*
 * Data access for YellowDogStore rows through GenericDAO, with one shared instance from
 * getInstance.
 */
package com.telvelix.model.dao;

import com.telvelix.model.YellowDogStore;

public class YellowDogStoreDAO extends GenericDAO<YellowDogStore> {
	private static final YellowDogStoreDAO instance = new YellowDogStoreDAO();

	public YellowDogStoreDAO() {
		super(YellowDogStore.class);
	}

	public static YellowDogStoreDAO getInstance() {
		return instance;
	}
}
