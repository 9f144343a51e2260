package com.telvelix.model.util;

/**
 * Told by DataProvider.fireCacheRefreshed after the provider reloaded its cached data.
 */
public interface CacheRefreshListener {
	/**
	 * Called once the provider's lookups, store and terminal were reloaded.
	 */
	void cacheRefreshed();
}
