/*
 * Runs once per call: for each session in turn, handles its CACHED records first and then its
 * CACHED events. Each event is also rationalized, and each handled item is marked PROCESSED and
 * counted. stop() ends the walk before the next item.
 */
package com.adventnet.nba.engine;

import com.adventnet.nba.data.Event;
import com.adventnet.nba.data.Record;
import com.adventnet.nba.store.EventCache;
import com.adventnet.nba.store.RecordCache;

/**
 * Processes what the sessions cached since the last run: every cached record, then every cached
 * event (those made from the records included), through NbaSession.process; a processed event is
 * then rationalized.
 */
public class ProcessTask extends NbaTask
{
	public static long runs = 0;
	public static long skips = 0;
	public static long laston = 0;

	private volatile boolean stopped = false;

	public long getTask()
	{
		return PROCESS;
	}

	public void run()
	{
		NbaSession[] sesslist = NbaEngine.getInstance().getSessionList();
		// With no session list the run counts only as a skip, and runs and laston stay unchanged.
		if (sesslist == null)
		{
			skips++;
			return;
		}
		runs++;
		NbaEngine.stats_processruns++;
		try
		{
			for (int i = 0; i < sesslist.length && !stopped; i++)
			{
				NbaSession sess = sesslist[i];
				Record[] recs = sess.getStore().getRecordCache().getList();
				for (int j = 0; j < recs.length && !stopped; j++)
				{
					// State is set after processing. An exception anywhere ends the whole run and
					// leaves the failing item and the rest CACHED for the next run.
					if (recs[j].getState() == EventCache.CACHED)
					{
						sess.process(recs[j]);
						recs[j].setState(EventCache.PROCESSED);
						RecordCache.recdsprocessed++;
					}
				}
				Event[] evs = sess.getStore().getEventCache().getList();
				for (int j = 0; j < evs.length && !stopped; j++)
				{
					if (evs[j].getState() == EventCache.CACHED)
					{
						sess.process(evs[j]);
						sess.rationalize(evs[j]);
						evs[j].setState(EventCache.PROCESSED);
						EventCache.eventsprocessed++;
					}
				}
			}
		}
		catch (Exception ex)
		{
			NbaEngine.stats_processexceptions++;
			ex.printStackTrace();
		}
		laston = System.currentTimeMillis();
		NbaEngine.stats_processlaston = laston;
	}

	public void stop()
	{
		stopped = true;
	}
}
