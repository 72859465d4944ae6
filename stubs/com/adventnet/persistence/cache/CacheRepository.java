// Stand-in for the persistence platform's cache (com.adventnet.persistence.cache.CacheRepository): values kept in
// memory by key for the life of the program.
package com.adventnet.persistence.cache;

import java.util.concurrent.ConcurrentHashMap;

public class CacheRepository {
	private final ConcurrentHashMap<Object, Object> cache = new ConcurrentHashMap<>();
	private final ConcurrentHashMap<String, java.util.Set<Object>> keysByTable = new ConcurrentHashMap<>();

	public void addToCache(Object key, Object value) {
		if (value == null) {
			cache.remove(key);
		} else {
			cache.put(key, value);
		}
	}

	/** Keeps a value that stands until a row of one of the given tables is written. */
	public void addToCache(Object key, Object value, java.util.List tableNames) {
		addToCache(key, value);
		if (tableNames != null) {
			for (Object t : tableNames) {
				keysByTable.computeIfAbsent(String.valueOf(t).toLowerCase(), k -> ConcurrentHashMap.newKeySet()).add(key);
			}
		}
	}

	/** Drops the values kept for a table whose rows were written. */
	public void tableChanged(String tableName) {
		java.util.Set<Object> keys = keysByTable.remove(tableName.toLowerCase());
		if (keys != null) {
			for (Object k : keys) {
				cache.remove(k);
			}
		}
	}

	public Object getFromCache(Object key) {
		return cache.get(key);
	}
}
