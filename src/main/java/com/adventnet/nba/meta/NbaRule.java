package com.adventnet.nba.meta;

import com.adventnet.nba.rules.Rule;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * A correlation rule of the engine: data that satisfies it goes, for each resource context, to
 * the event streams listed under that context (context -1 lists record streams), provided its
 * requisites of existence hold.
 */
public class NbaRule extends Rule
{
	private final TreeMap<Long, ArrayList<Long>> streamMap = new TreeMap<Long, ArrayList<Long>>();
	private final ArrayList<RexistMap> rexists = new ArrayList<RexistMap>();

	/** Sends matching data to the stream under the context (-1 for a record stream). */
	public synchronized void addStream(Long context, Long stream)
	{
		ArrayList<Long> list = streamMap.get(context);
		if (list == null)
		{
			list = new ArrayList<Long>();
			streamMap.put(context, list);
		}
		if (!list.contains(stream))
		{
			list.add(stream);
		}
	}

	public synchronized void addRexistMap(RexistMap rxst)
	{
		rexists.add(rxst);
	}

	public synchronized Long[] getContextList()
	{
		return streamMap.keySet().toArray(new Long[0]);
	}

	public synchronized Long[] getStreamList(Long context)
	{
		ArrayList<Long> list = (context == null) ? null : streamMap.get(context);
		return (list == null) ? null : list.toArray(new Long[0]);
	}

	public synchronized RexistMap[] getRexistMapList()
	{
		return rexists.toArray(new RexistMap[0]);
	}
}
