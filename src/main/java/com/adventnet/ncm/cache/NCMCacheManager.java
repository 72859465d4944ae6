package com.adventnet.ncm.cache;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * In-memory lists of device ids the module keeps between runs, by index (0: the devices whose
 * configuration backup has not yet succeeded). Each list is shared: callers add to and remove
 * from the list they are given.
 */
public class NCMCacheManager
{
	private static NCMCacheManager instance = null;

	private final Map<Integer, ArrayList> lists = new ConcurrentHashMap<Integer, ArrayList>();

	private NCMCacheManager()
	{
	}

	public static synchronized NCMCacheManager getInstance()
	{
		if(instance == null)
		{
			instance = new NCMCacheManager();
		}
		return instance;
	}

	public ArrayList getListCache(int index)
	{
		return lists.computeIfAbsent(index, i -> new SyncList());
	}

	/**
	 * A list whose adds, removes and lookups are synchronized.
	 */
	private static class SyncList extends ArrayList
	{
		public synchronized boolean add(Object o)
		{
			return super.add(o);
		}

		public synchronized boolean remove(Object o)
		{
			return super.remove(o);
		}

		public synchronized boolean contains(Object o)
		{
			return super.contains(o);
		}
	}
}
