/*
 * Unchecked base exception for application errors, with an optional cause.
 */
package com.telvelix;

public class PosException extends RuntimeException {

	public PosException(String message) {
		super(message);
	}

	public PosException(String message, Throwable cause) {
		super(message, cause);
	}
}
