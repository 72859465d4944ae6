package com.adventnet.nba.store;

import com.adventnet.nba.data.Event;

import java.util.ArrayList;

/**
 * The live events of one event key (stream and resource) cached in a session, in the order they
 * came.
 */
public class EventLine
{
	private final ArrayList<Event> list = new ArrayList<Event>();

	synchronized void add(Event e)
	{
		list.add(e);
	}

	synchronized boolean remove(Event e)
	{
		for (int i = 0; i < list.size(); i++)
		{
			if (list.get(i) == e)
			{
				list.remove(i);
				return true;
			}
		}
		return false;
	}

	public synchronized long size()
	{
		return list.size();
	}

	public synchronized Event[] getList()
	{
		return list.toArray(new Event[0]);
	}
}
