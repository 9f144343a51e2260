/*
 * Serves as the singleton DAO for Gratuity, with only the shared GenericDAO operations.
 */
package com.telvelix.model.dao;

import com.telvelix.model.Gratuity;

public class GratuityDAO extends GenericDAO<Gratuity> {
	private static final GratuityDAO instance = new GratuityDAO();

	public GratuityDAO() {
		super(Gratuity.class);
	}

	public static GratuityDAO getInstance() {
		return instance;
	}
}
