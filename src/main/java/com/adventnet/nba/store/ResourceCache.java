package com.adventnet.nba.store;

import com.adventnet.nba.data.Resource;

import java.util.TreeMap;

/**
 * The resources known to a session, so that the same resource is one object for all its events;
 * kept in one segment per resource type. The static counters, over all sessions, are read by the
 * engine's watch board.
 */
public class ResourceCache
{
	public static long rsrcinserts = 0, rsrcupdates = 0, rsrcdeletes = 0, rsrclears = 0, rsrcoverflows = 0, rsrclaston = 0;

	private final TreeMap<Long, TreeMap<Resource, Resource>> segments = new TreeMap<Long, TreeMap<Resource, Resource>>();

	private static Long key(Resource rsc)
	{
		return (rsc.getType() == null) ? Long.valueOf(-1) : rsc.getType();
	}

	public synchronized Resource get(Resource rsc)
	{
		TreeMap<Resource, Resource> seg = (rsc == null) ? null : segments.get(key(rsc));
		return (seg == null) ? null : seg.get(rsc);
	}

	synchronized void add(Resource rsc)
	{
		if (rsc == null)
		{
			return;
		}
		TreeMap<Resource, Resource> seg = segments.get(key(rsc));
		if (seg == null)
		{
			seg = new TreeMap<Resource, Resource>();
			segments.put(key(rsc), seg);
		}
		if (seg.put(rsc, rsc) == null)
		{
			rsrcinserts++;
		}
		else
		{
			rsrcupdates++;
		}
		rsrclaston = System.currentTimeMillis();
	}

	synchronized void clear()
	{
		if (!segments.isEmpty())
		{
			rsrclears++;
			rsrclaston = System.currentTimeMillis();
		}
		segments.clear();
	}

	/** The number of resources. */
	public synchronized long size()
	{
		long n = 0;
		for (TreeMap<Resource, Resource> seg : segments.values())
		{
			n += seg.size();
		}
		return n;
	}

	/** The number of segments (resource types with resources). */
	public synchronized long segments()
	{
		return segments.size();
	}

	public synchronized boolean isEmpty()
	{
		return segments.isEmpty();
	}

	public synchronized String toString()
	{
		return "<ResourceCache segments=\"" + segments.size() + "\" resources=\"" + size() + "\"/>";
	}
}
