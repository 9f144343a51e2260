package com.ixbedex.salesforce.sync;

/**
 * Salesforce could not be reached or signed in to. Unrelated to SFException, which carries an
 * error answered by the org.
 */
public class SFConnectionException extends Exception {

	/**
	 * The cause is null when the failure is an answer from the server rather than an exception.
	 */
	public SFConnectionException(String message, Throwable cause) {
		super(message, cause);
	}
}
