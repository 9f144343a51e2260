package com.telvelix.model.dao;

import com.telvelix.model.CreditBookType;

public class CreditBookTypeDAO extends GenericDAO<CreditBookType> {
	private static final CreditBookTypeDAO instance = new CreditBookTypeDAO();

	public CreditBookTypeDAO() {
		super(CreditBookType.class);
	}

	public static CreditBookTypeDAO getInstance() {
		return instance;
	}
}
