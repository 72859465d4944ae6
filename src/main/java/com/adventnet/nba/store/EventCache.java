package com.adventnet.nba.store;

import com.adventnet.nba.data.Event;
import com.adventnet.nba.data.EventKey;
import com.adventnet.nba.data.GenEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeMap;
import java.util.logging.Logger;

/**
 * The events cached in a session: the live events, one line per event key (stream and
 * resource), which transformlets still add to; and the pending events, per stream, which are
 * done (ready) and wait to be inserted. The state of an event tells how far processing took it:
 * CACHED, PROCESSED. The static counters, over all sessions, are read by the engine's watch
 * board: "ekey" for event keys (lines), "event" for live events, "pe" for pending events and
 * "pestrm" for the streams of pending events.
 */
public class EventCache
{
	public static final long CACHED = 1;
	public static final long PROCESSED = 2;

	public static long ekeyinserts = 0, ekeyupdates = 0, ekeydeletes = 0, ekeyclears = 0, ekeyoverflows = 0, ekeylaston = 0;
	public static long eventinserts = 0, eventupdates = 0, eventdeletes = 0, eventclears = 0, eventoverflows = 0, eventlaston = 0;
	public static long peinserts = 0, peupdates = 0, pedeletes = 0, peclears = 0, peoverflows = 0, pelaston = 0;
	public static long pestrminserts = 0, pestrmupdates = 0, pestrmdeletes = 0, pestrmclears = 0, pestrmoverflows = 0, pestrmlaston = 0;
	/** Events processed, skipped (their stream disabled), inserted, and dropped without insert. */
	public static long eventsprocessed = 0, eventsskipped = 0, eventsinserted = 0, eventsdropped = 0;

	private static final Logger LOGGER = Logger.getLogger("com.adventnet.nba");
	private final TreeMap<EventKey, EventLine> lines = new TreeMap<EventKey, EventLine>();
	private final TreeMap<Long, ArrayList<Event>> pending = new TreeMap<Long, ArrayList<Event>>();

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
			synchronized (EventCache.class)
			{
				ekeyinserts++;
			}
		}
		else
		{
			synchronized (EventCache.class)
			{
				ekeyupdates++;
			}
		}
		line.add(e);
		if (e instanceof GenEvent)
		{
			((GenEvent) e).setEventLine(line);
		}
		synchronized (EventCache.class)
		{
			eventinserts++;
			ekeylaston = eventlaston = System.currentTimeMillis();
		}
		return line;
	}

	synchronized void remove(Event e, EventLine line)
	{
		if (line != null && line.remove(e))
		{
			synchronized (EventCache.class)
			{
				eventdeletes++;
				eventlaston = System.currentTimeMillis();
			}
			if (line.size() == 0 && com.adventnet.nba.engine.GenLedger.isdropekeys == 1)
			{
				lines.values().remove(line);
				synchronized (EventCache.class)
				{
					ekeydeletes++;
					ekeylaston = eventlaston;
				}
			}
		}
	}

	/** Queues a done event for insertion under its stream. */
	synchronized void addPending(Event e)
	{
		ArrayList<Event> list = pending.get(e.getStream());
		if (list == null)
		{
			list = new ArrayList<Event>();
			pending.put(e.getStream(), list);
			synchronized (EventCache.class)
			{
				pestrminserts++;
			}
		}
		else
		{
			synchronized (EventCache.class)
			{
				pestrmupdates++;
			}
		}
		list.add(e);
		synchronized (EventCache.class)
		{
			peinserts++;
			pestrmlaston = pelaston = System.currentTimeMillis();
		}
	}

	synchronized void removePending(Event e)
	{
		ArrayList<Event> list = pending.get(e.getStream());
		if (list == null)
		{
			return;
		}
		for (int i = 0; i < list.size(); i++)
		{
			if (list.get(i) == e)
			{
				list.remove(i);
				synchronized (EventCache.class)
				{
					pedeletes++;
					pelaston = System.currentTimeMillis();
				}
				if (list.isEmpty())
				{
					pending.remove(e.getStream());
					synchronized (EventCache.class)
					{
						pestrmdeletes++;
						pestrmlaston = pelaston;
					}
				}
				return;
			}
		}
	}

	synchronized void clear()
	{
		long now = System.currentTimeMillis();
		if (!lines.isEmpty())
		{
			ekeyclears++;
			eventclears++;
			ekeylaston = eventlaston = now;
		}
		if (!pending.isEmpty())
		{
			eventsdropped += pendingevents();
			peclears++;
			pestrmclears++;
			pelaston = pestrmlaston = now;
		}
		lines.clear();
		pending.clear();
	}

	/** The number of event keys with live events (and, unless they are dropped, without). */
	public synchronized long size()
	{
		return lines.size();
	}

	/** The number of live events. */
	public synchronized long events()
	{
		long n = 0;
		for (EventLine l : lines.values())
		{
			n += l.size();
		}
		return n;
	}

	/** The number of streams with pending events. */
	public synchronized long pendingsize()
	{
		return pending.size();
	}

	/** The number of pending events. */
	public synchronized long pendingevents()
	{
		long n = 0;
		for (ArrayList<Event> l : pending.values())
		{
			n += l.size();
		}
		return n;
	}

	public synchronized boolean isEmpty()
	{
		return lines.isEmpty();
	}

	public synchronized boolean isPendingEmpty()
	{
		return pending.isEmpty();
	}

	/** All live events, key by key. */
	public synchronized Event[] getList()
	{
		ArrayList<Event> all = new ArrayList<Event>();
		for (EventLine l : lines.values())
		{
			all.addAll(Arrays.asList(l.getList()));
		}
		return all.toArray(new Event[0]);
	}

	/** All pending events, stream by stream. */
	public synchronized Event[] getPendingList()
	{
		ArrayList<Event> all = new ArrayList<Event>();
		for (ArrayList<Event> l : pending.values())
		{
			all.addAll(l);
		}
		return all.toArray(new Event[0]);
	}

	public synchronized String getLogString()
	{
		StringBuilder sb = new StringBuilder("<EventCache keys=\"" + lines.size() + "\" events=\"" + events() + "\" pendingstreams=\"" + pending.size() + "\" pending=\"" + pendingevents() + "\">\n");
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
