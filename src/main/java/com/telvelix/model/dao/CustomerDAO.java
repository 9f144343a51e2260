/*
 * Serves as a singleton DAO for Customer. IxbedexCustomerDAO extends it through the public
 * constructor.
 */
package com.telvelix.model.dao;

import com.telvelix.model.Customer;

public class CustomerDAO extends GenericDAO<Customer> {
	private static final CustomerDAO instance = new CustomerDAO();

	public CustomerDAO() {
		super(Customer.class);
	}

	public static CustomerDAO getInstance() {
		return instance;
	}
}
