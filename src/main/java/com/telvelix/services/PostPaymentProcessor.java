package com.telvelix.services;

import com.telvelix.model.PosTransaction;

import org.hibernate.Session;

/**
 * Told when a payment is settled, in the session that saves it.
 */
public interface PostPaymentProcessor {

	/**
	 * Gets the session that saves the payment, so its changes are committed or rolled back with
	 * it.
	 */
	public void paymentDone(PosTransaction transaction, Session session);
}
