/*
 * Data access for PosTransaction rows through GenericDAO, with one shared instance; the public
 * constructor still allows more.
 */
package com.telvelix.model.dao;

import com.telvelix.model.PosTransaction;

public class PosTransactionDAO extends GenericDAO<PosTransaction> {
	private static final PosTransactionDAO instance = new PosTransactionDAO();

	public PosTransactionDAO() {
		super(PosTransaction.class);
	}

	public static PosTransactionDAO getInstance() {
		return instance;
	}
}
