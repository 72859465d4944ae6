/*
 * Each run collects the pending events of every session into one DataObject, adds it to the
 * database in one call, then takes those events off the pending queues and updates the engine
 * statistics. getDO is non-null only while a run is in progress, because finally clears it.
 */
package com.adventnet.nba.engine;

import com.adventnet.nba.data.Event;
import com.adventnet.nba.store.EventCache;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes the pending events of the sessions to the database: NbaSession.insert adds each
 * event's rows to this task's DataObject, which is then added in one go; the events leave the
 * pending queue.
 */
public class InsertTask extends NbaTask
{
	public static long runs = 0;
	public static long skips = 0;
	public static long laston = 0;

	private DataObject dobj = null;
	private volatile boolean stopped = false;

	public long getTask()
	{
		return INSERT;
	}

	/** The DataObject the current run collects rows in. */
	public DataObject getDO()
	{
		return dobj;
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
		NbaEngine.stats_insertruns++;
		long count = 0;
		// These two lists stay index-aligned, so each event is removed from its own session's
		// store after the add.
		List<NbaSession> doneSess = new ArrayList<NbaSession>();
		List<Event> doneEvs = new ArrayList<Event>();
		try
		{
			dobj = DataAccess.constructDataObject();
			for (int i = 0; i < sesslist.length && !stopped; i++)
			{
				Event[] evs = sesslist[i].getStore().getEventCache().getPendingList();
				for (int j = 0; j < evs.length && !stopped; j++)
				{
					sesslist[i].insert(evs[j]);
					doneSess.add(sesslist[i]);
					doneEvs.add(evs[j]);
					count++;
				}
			}
			// Events leave the pending queues only after DataAccess.add returns. If it throws, the
			// catch skips the removal and they stay pending for the next run.
			if (count > 0 && !dobj.isEmpty())
			{
				DataAccess.add(dobj);
				NbaEngine.stats_insertcount++;
			}
			for (int k = 0; k < doneEvs.size(); k++)
			{
				doneSess.get(k).getStore().removePendingEvent(doneEvs.get(k));
			}
			NbaEngine.stats_eventsinserted += count;
			EventCache.eventsinserted += count;
			// The minimum skips empty runs and treats 0 as unset: runs of 5 and then 3 events
			// leave 3, and a later empty run leaves it at 3.
			if (count > 0 && (NbaEngine.stats_insertminevents == 0 || count < NbaEngine.stats_insertminevents))
			{
				NbaEngine.stats_insertminevents = count;
			}
			if (count > NbaEngine.stats_insertmaxevents)
			{
				NbaEngine.stats_insertmaxevents = count;
			}
		}
		catch (Exception ex)
		{
			NbaEngine.stats_insertexceptions++;
			ex.printStackTrace();
		}
		finally
		{
			dobj = null;
		}
		laston = System.currentTimeMillis();
		NbaEngine.stats_insertlaston = laston;
	}

	public void stop()
	{
		stopped = true;
	}
}
