package com.ixbedex.salesforce.sync;

/**
 * Progress view a syncable reports to while it runs (SyncDialog).
 */
public interface SyncView {
	/**
	 * The syncables set this to the record count, then report values from 1 up to it.
	 */
	void setProgressMaximum(int max);

	void setProgressValue(int value);

	void setSyncMessage(String message);

	/**
	 * Throws SyncCanceledException when the user asked to stop and confirms it.
	 */
	void checkCancelStatus();

	void setCanceled(boolean canceled);

	void dispose();
}
