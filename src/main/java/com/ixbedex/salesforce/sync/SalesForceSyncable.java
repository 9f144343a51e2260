package com.ixbedex.salesforce.sync;

/**
 * A sync job that SyncDialog runs on a background thread.
 */
public interface SalesForceSyncable {
	/**
	 * Any exception, including SyncCanceledException, ends the job and reaches its runner.
	 */
	void doSync() throws Exception;
}
