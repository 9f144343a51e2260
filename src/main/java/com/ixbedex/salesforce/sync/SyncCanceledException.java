package com.ixbedex.salesforce.sync;

/**
 * Thrown from inside a sync to stop it when the user cancels.
 */
public class SyncCanceledException extends RuntimeException {

	/**
	 * Unchecked, so checkCancelStatus can throw it without declaring it.
	 */
	public SyncCanceledException() {
	}

	public SyncCanceledException(String message) {
		super(message);
	}
}
