package com.telvelix;

/**
 * Thrown when a payment step changed the ticket's customer, so the payment has to start again.
 */
public class CustomerSelectionChangeException extends PosException {

	/**
	 * Unchecked like PosException, so callers need not declare it.
	 */
	public CustomerSelectionChangeException(String message) {
		super(message);
	}
}
