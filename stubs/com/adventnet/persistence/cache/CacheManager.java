// Stand-in for the persistence platform's cache access (com.adventnet.persistence.cache.CacheManager).
package com.adventnet.persistence.cache;

public final class CacheManager {
	private static final CacheRepository REPOSITORY = new CacheRepository();

	private CacheManager() {
	}

	public static CacheRepository getCacheRepository() {
		return REPOSITORY;
	}
}
