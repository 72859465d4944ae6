package com.adventnet.nba.engine;

import com.adventnet.nba.data.Event;
import com.adventnet.nba.data.GenEvent;
import com.adventnet.nba.data.Record;
import com.adventnet.nba.data.RecordKey;
import com.adventnet.nba.store.EventCache;

/**
 * Takes out of the sessions' live caches what processing is done with: processed records are
 * dropped, and processed events that are ready (an engine event past its timeouts; any other
 * event at once) leave their live line and are queued as pending, for insertion.
 */
public class DequeueTask extends NbaTask
{
	public static long runs = 0;
	public static long skips = 0;
	public static long laston = 0;

	private volatile boolean stopped = false;

	public long getTask()
	{
		return DEQUEUE;
	}

	public void run()
	{
		NbaSession[] sesslist = NbaEngine.getInstance().getSessionList();
		if (sesslist == null)
		{
			skips++;
			return;
		}
		runs++;
		for (int i = 0; i < sesslist.length && !stopped; i++)
		{
			NbaSession sess = sesslist[i];
			Record[] recs = sess.getStore().getRecordCache().getList();
			for (int j = 0; j < recs.length; j++)
			{
				if (recs[j].getState() >= EventCache.PROCESSED)
				{
					sess.deQueueFast(recs[j], sess.getStore().getRecordCache().get(new RecordKey(recs[j].getStream())));
				}
			}
			Event[] evs = sess.getStore().getEventCache().getList();
			for (int j = 0; j < evs.length; j++)
			{
				if (evs[j].getState() >= EventCache.PROCESSED && (!(evs[j] instanceof GenEvent) || ((GenEvent) evs[j]).isReady()))
				{
					sess.deQueueFast(evs[j], sess.getStore().getEventCache().get(evs[j].getEventKey()));
					sess.getStore().addPendingEvent(evs[j]);
				}
			}
		}
		laston = System.currentTimeMillis();
	}

	public void stop()
	{
		stopped = true;
	}
}
