/*
 * Checked exception carrying a message and an optional errorCode, left null by the one-argument
 * constructor.
 */
package com.ixbedex.salesforce.sync;

public class SFException extends Exception {

	public SFException(String msg, Integer errorCode) {
		super(msg);
		this.errorCode = errorCode;
	}

	public SFException(String msg) {
		super(msg);
	}

	private Integer errorCode;

	public Integer getErrorCode() {
		return errorCode;
	}
}
