package com.adventnet.nba.store;

import com.adventnet.nba.data.Resource;

import java.util.TreeMap;

/**
 * The resources known to a session, so that the same resource is one object for all its events.
 */
public class ResourceCache
{
	private final TreeMap<Resource, Resource> map = new TreeMap<Resource, Resource>();

	public synchronized Resource get(Resource rsc)
	{
		return (rsc == null) ? null : map.get(rsc);
	}

	synchronized void add(Resource rsc)
	{
		if (rsc != null && !map.containsKey(rsc))
		{
			map.put(rsc, rsc);
		}
	}

	synchronized void clear()
	{
		map.clear();
	}

	public synchronized long size()
	{
		return map.size();
	}

	public synchronized boolean isEmpty()
	{
		return map.isEmpty();
	}

	public synchronized String toString()
	{
		return "<ResourceCache resources=\"" + map.size() + "\"/>";
	}
}
