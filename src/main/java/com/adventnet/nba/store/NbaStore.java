/*
 * Bundles the record, event and resource caches of one session behind one front. Records and
 * events are always cached, but resources only while the flag read at construction is on. Removal
 * either looks up the item's line by key or takes a line the caller already holds, and clear
 * empties all three caches.
 */
package com.adventnet.nba.store;

import com.adventnet.nba.data.Event;
import com.adventnet.nba.data.Record;
import com.adventnet.nba.data.Resource;
import com.adventnet.nba.engine.NbaSession;
import com.adventnet.nba.meta.Parameter;
import com.adventnet.nba.meta.ParameterCatalog;

/**
 * The cache of one session: its records, events and resources. The resource cache is on unless
 * the engine's parameter RESOURCE_CACHE says false.
 */
public class NbaStore
{
	private final NbaSession session;
	private final RecordCache reccache = new RecordCache();
	private final EventCache evecache = new EventCache();
	private final ResourceCache rsccache = new ResourceCache();
	private final boolean rsccacheon;

	public NbaStore(NbaSession session)
	{
		this.session = session;
		Parameter p = ParameterCatalog.getInstance().get("RESOURCE_CACHE");
		// The cache is off only for a value equal to false ignoring case and outer spaces, so "
		// FALSE " turns it off while a missing parameter, a null value or "no" leaves it on.
		rsccacheon = (p == null || p.getValue() == null || !"false".equalsIgnoreCase(p.getValue().trim()));
	}

	public NbaSession getSession()
	{
		return session;
	}

	public RecordCache getRecordCache()
	{
		return reccache;
	}

	public EventCache getEventCache()
	{
		return evecache;
	}

	public ResourceCache getResourceCache()
	{
		return rsccache;
	}

	public boolean isResourceCacheOn()
	{
		return rsccacheon;
	}

	public void add(Record rec)
	{
		reccache.add(rec);
	}

	public void add(Event e)
	{
		evecache.add(e);
	}

	public void add(Resource rsc)
	{
		if (rsccacheon)
		{
			rsccache.add(rsc);
		}
	}

	/** Queues a done event (taken out of its live line) for insertion. */
	public void addPendingEvent(Event e)
	{
		evecache.addPending(e);
	}

	public void removePendingEvent(Event e)
	{
		evecache.removePending(e);
	}

	public void remove(Record rec)
	{
		// The key is built from the stream just as RecordCache.add builds it, so this finds the
		// line the record went into; with no such line nothing is removed.
		reccache.remove(rec, reccache.get(new com.adventnet.nba.data.RecordKey(rec.getStream())));
	}

	public void remove(Event e)
	{
		evecache.remove(e, evecache.get(e.getEventKey()));
	}

	public void removeFast(Record rec, RecordLine line)
	{
		reccache.remove(rec, line);
	}

	public void removeFast(Event e, EventLine line)
	{
		evecache.remove(e, line);
	}

	public void clear()
	{
		reccache.clear();
		evecache.clear();
		rsccache.clear();
	}
}
