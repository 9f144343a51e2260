/*
 * Data access for Tax rows through GenericDAO, one shared instance.
 */
package com.telvelix.model.dao;

import com.telvelix.model.Tax;

public class TaxDAO extends GenericDAO<Tax> {
	private static final TaxDAO instance = new TaxDAO();

	public TaxDAO() {
		super(Tax.class);
	}

	public static TaxDAO getInstance() {
		return instance;
	}
}
