/*
 * Serves as a singleton DAO for CreditBookType, offering only the shared GenericDAO reads and
 * writes.
 */
package com.telvelix.model.dao;

import com.telvelix.model.CreditBookType;

public class CreditBookDAO extends GenericDAO<CreditBookType> {
	private static final CreditBookDAO instance = new CreditBookDAO();

	public CreditBookDAO() {
		super(CreditBookType.class);
	}

	public static CreditBookDAO getInstance() {
		return instance;
	}
}
