package com.adventnet.nba.store;

import com.adventnet.nba.data.Event;
import com.adventnet.nba.data.EventKey;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeMap;
import java.util.logging.Logger;

/**
 * The events cached in a session, one line per event key (stream and resource). The state of an
 * event tells how far the engine took it: CACHED, PROCESSED, INSERTED; an event is pending until
 * it is inserted.
 */
public class EventCache
{
	public static final long CACHED = 1;
	public static final long PROCESSED = 2;
	public static final long INSERTED = 3;

	private static final Logger LOGGER = Logger.getLogger("com.adventnet.nba");
	private final TreeMap<EventKey, EventLine> lines = new TreeMap<EventKey, EventLine>();

	public synchronized EventLine get(EventKey ekey)
	{
		return (ekey == null) ? null : lines.get(ekey);
	}

	synchronized EventLine add(Event e)
	{
		EventKey ekey = e.getEventKey();
		EventLine line = lines.get(ekey);
		if (line == null)
		{
			line = new EventLine();
			lines.put(ekey, line);
		}
		line.add(e);
		return line;
	}

	synchronized void remove(Event e, EventLine line)
	{
		if (line != null && line.remove(e) && line.size() == 0)
		{
			lines.values().remove(line);
		}
	}

	synchronized void clear()
	{
		lines.clear();
	}

	/** The number of event keys with cached events. */
	public synchronized long size()
	{
		return lines.size();
	}

	/** The number of cached events. */
	public synchronized long events()
	{
		long n = 0;
		for (EventLine l : lines.values())
		{
			n += l.size();
		}
		return n;
	}

	/** The number of event keys with pending events. */
	public synchronized long pendingsize()
	{
		long n = 0;
		for (EventLine l : lines.values())
		{
			if (l.pending() > 0)
			{
				n++;
			}
		}
		return n;
	}

	/** The number of pending events. */
	public synchronized long pendingevents()
	{
		long n = 0;
		for (EventLine l : lines.values())
		{
			n += l.pending();
		}
		return n;
	}

	public synchronized boolean isEmpty()
	{
		return lines.isEmpty();
	}

	public synchronized boolean isPendingEmpty()
	{
		return pendingevents() == 0;
	}

	/** All cached events, key by key. */
	public synchronized Event[] getList()
	{
		ArrayList<Event> all = new ArrayList<Event>();
		for (EventLine l : lines.values())
		{
			all.addAll(Arrays.asList(l.getList()));
		}
		return all.toArray(new Event[0]);
	}

	public synchronized String getLogString()
	{
		StringBuilder sb = new StringBuilder("<EventCache keys=\"" + lines.size() + "\" events=\"" + events() + "\" pending=\"" + pendingevents() + "\">\n");
		for (EventKey k : lines.keySet())
		{
			sb.append("  ").append(k).append(" events=").append(lines.get(k).size()).append('\n');
		}
		return sb.append("</EventCache>").toString();
	}

	public void toTestLog()
	{
		LOGGER.info(getLogString());
	}

	public String toString()
	{
		return getLogString();
	}
}
