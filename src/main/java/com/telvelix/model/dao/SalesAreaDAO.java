/*
 * Data access for SalesArea rows through GenericDAO, with one shared instance.
 */
package com.telvelix.model.dao;

import com.telvelix.model.SalesArea;

public class SalesAreaDAO extends GenericDAO<SalesArea> {
	private static final SalesAreaDAO instance = new SalesAreaDAO();

	public SalesAreaDAO() {
		super(SalesArea.class);
	}

	public static SalesAreaDAO getInstance() {
		return instance;
	}
}
