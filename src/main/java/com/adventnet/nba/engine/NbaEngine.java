package com.adventnet.nba.engine;

import com.adventnet.nba.meta.Parameter;
import com.adventnet.nba.meta.ParameterCatalog;
import com.adventnet.nba.meta.WorkLoad;
import com.adventnet.nba.meta.WorkLoadCatalog;

/**
 * The behaviour-analysis engine: its sessions, held in one work group (NbaWork) of the engine's
 * work load, and its scheduler, which every SCHEDULER_PERIOD milliseconds (engine parameter,
 * default 10000) processes the cached data of the sessions, inserts the processed events and
 * drops what is done. The stats_ counters are read by the engine's watch board (NbaStatsAgent).
 */
public class NbaEngine
{
	public static long stats_booton = 0;
	public static long laststarton = 0;
	public static long stats_recdoverflows = 0;
	public static long stats_rsrcoverflows = 0;
	public static long stats_ekeyoverflows = 0;
	public static long stats_eventsinserted = 0;
	public static long stats_eventsdropped = 0;
	public static long stats_qurlapproxd = 0;
	public static long stats_insertminevents = 0;
	public static long stats_insertmaxevents = 0;
	public static long stats_insertcount = 0;
	public static long stats_processruns = 0;
	public static long stats_insertruns = 0;
	public static long stats_processlaston = 0;
	public static long stats_insertlaston = 0;
	public static long stats_processexceptions = 0;
	public static long stats_insertexceptions = 0;
	public static long stats_eventsignored = 0;
	public static long stats_flowsdiscarded = 0;
	public static long stats_discarded_disFacts = 0;
	public static long stats_discarded_stmDis = 0;
	public static long stats_discarded_rscDis = 0;

	private static final NbaEngine INSTANCE = new NbaEngine();

	private final WorkLoad wload = new WorkLoad("NbaWorkLoad");
	private final NbaWork work = new NbaWork(wload, "NbaWork");
	private long nextSessionId = 1;
	private SchedulerTask scheduler = null;
	private Thread schedthread = null;

	private NbaEngine()
	{
		work.setId(Long.valueOf(1));
		WorkLoadCatalog.getInstance().add(wload);
	}

	public static NbaEngine getInstance()
	{
		return INSTANCE;
	}

	public NbaWork getWork()
	{
		return work;
	}

	/** A new session of the engine, registered with its work. */
	public synchronized NbaSession newSession(String name)
	{
		NbaSession sess = new NbaSession(Long.valueOf(nextSessionId++), name);
		work.add(sess);
		return sess;
	}

	public NbaSession getSession(Long id)
	{
		return work.getSession(id);
	}

	public NbaSession removeSession(Long id)
	{
		NbaSession sess = work.removeSession(id);
		if (sess != null)
		{
			sess.clear();
		}
		return sess;
	}

	/** The sessions of the engine; null when it has none. */
	public NbaSession[] getSessionList()
	{
		return work.getSessionList();
	}

	public long sessions()
	{
		return work.sessions();
	}

	public synchronized SchedulerTask getSchedulerTask()
	{
		if (scheduler == null)
		{
			scheduler = new SchedulerTask(work, getPeriod());
		}
		return scheduler;
	}

	private static long getPeriod()
	{
		Parameter p = ParameterCatalog.getInstance().get("SCHEDULER_PERIOD");
		try
		{
			return (p == null || p.getValue() == null) ? 10000L : Long.parseLong(p.getValue().trim());
		}
		catch (NumberFormatException e)
		{
			return 10000L;
		}
	}

	/** Starts the scheduler; a started engine is left as it is. */
	public synchronized void start()
	{
		if (schedthread != null && schedthread.isAlive())
		{
			return;
		}
		long now = System.currentTimeMillis();
		if (stats_booton == 0)
		{
			stats_booton = now;
		}
		laststarton = now;
		schedthread = new Thread(wload, getSchedulerTask(), "NbaScheduler");
		schedthread.setDaemon(true);
		schedthread.start();
	}

	public synchronized void stop()
	{
		if (scheduler != null)
		{
			scheduler.stop();
		}
		if (schedthread != null)
		{
			schedthread.interrupt();
			if (schedthread != Thread.currentThread())
			{
				try
				{
					schedthread.join();
				}
				catch (InterruptedException e)
				{
					Thread.currentThread().interrupt();
				}
			}
			schedthread = null;
		}
	}
}
