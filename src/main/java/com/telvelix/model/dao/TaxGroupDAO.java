/*
 * Data access for TaxGroup rows through GenericDAO, with one shared instance.
 */
package com.telvelix.model.dao;

import com.telvelix.model.TaxGroup;

public class TaxGroupDAO extends GenericDAO<TaxGroup> {
	private static final TaxGroupDAO instance = new TaxGroupDAO();

	public TaxGroupDAO() {
		super(TaxGroup.class);
	}

	public static TaxGroupDAO getInstance() {
		return instance;
	}
}
