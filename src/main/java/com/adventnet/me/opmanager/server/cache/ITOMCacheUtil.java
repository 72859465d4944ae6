package com.adventnet.me.opmanager.server.cache;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The server's named in-memory caches (apicache, userIdcache, DeviceCache, AlarmCache, ...): each
 * one a concurrent map of its own, made on first use.
 */
public class ITOMCacheUtil
{
	private static final ITOMCacheUtil INSTANCE = new ITOMCacheUtil();

	private final Map<String, Map<Object, Object>> caches = new ConcurrentHashMap<String, Map<Object, Object>>();

	private ITOMCacheUtil()
	{
	}

	public static ITOMCacheUtil getInstance()
	{
		return INSTANCE;
	}

	private Map<Object, Object> cache(String name)
	{
		return caches.computeIfAbsent(name, n -> new ConcurrentHashMap<Object, Object>());
	}

	/** The value under the key, null when the key or value is null or not cached. */
	public Object get(String cacheName, Object key)
	{
		return key == null ? null : cache(cacheName).get(key);
	}

	/** Caches the value; a null key or value is not cached. */
	public void put(String cacheName, Object key, Object value)
	{
		if (key != null && value != null)
		{
			cache(cacheName).put(key, value);
		}
	}

	public boolean containsKey(String cacheName, Object key)
	{
		return key != null && cache(cacheName).containsKey(key);
	}

	/** A copy of the whole cache. */
	public <K, V> Map<K, V> getAll(String cacheName)
	{
		return new HashMap<K, V>((Map<K, V>) (Map) cache(cacheName));
	}

	public <K> List<K> getKeys(String cacheName)
	{
		return new ArrayList<K>((Set<K>) (Set) cache(cacheName).keySet());
	}

	public Object removeAndReturn(String cacheName, Object key)
	{
		return key == null ? null : cache(cacheName).remove(key);
	}

	public void removeAll(String cacheName)
	{
		cache(cacheName).clear();
	}
}
