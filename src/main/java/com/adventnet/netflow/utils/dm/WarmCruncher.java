package com.adventnet.netflow.utils.dm;

import com.adventnet.netflow.la.util.dm.DMProcessor;
import com.adventnet.netflow.la.util.dm.DMTask;
import com.adventnet.netflow.la.util.dm.DMTaskGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * On a warm start, catches up the flow data that came in while the server was down: the threads
 * share one list of data spaces and each takes the next one and runs every task registered for it
 * (task groups named "&lt;group&gt;_&lt;data space&gt;") once at once, before their schedule.
 */
public class WarmCruncher implements Runnable
{
	private static final Logger LOGGER = Logger.getLogger("com.adventnet.netflow");
	private static ConcurrentLinkedQueue crunchList = new ConcurrentLinkedQueue();
	/** Data spaces already crunched in this warm start; a data space is crunched once. */
	private static Set<String> warmHash = Collections.synchronizedSet(new HashSet<String>());

	private final DMProcessor processor;

	public WarmCruncher(DMProcessor processor)
	{
		this.processor = processor;
	}

	/** Starts a new warm start: no data space is crunched yet. */
	public static void setWarmHash()
	{
		warmHash = Collections.synchronizedSet(new HashSet<String>());
	}

	public static void setCrunchList(ConcurrentLinkedQueue list)
	{
		crunchList = list;
	}

	public void run()
	{
		Object next;
		while ((next = crunchList.poll()) != null)
		{
			String dsName = (String) next;
			if (!warmHash.add(dsName))
			{
				continue;
			}
			crunch(dsName);
		}
	}

	private void crunch(String dsName)
	{
		long start = System.currentTimeMillis();
		ArrayList<DMTaskGroup> groups = new ArrayList<DMTaskGroup>();
		synchronized (processor.getTaskGroupHash())
		{
			for (Object o : processor.getTaskGroupHash().entrySet())
			{
				Map.Entry e = (Map.Entry) o;
				if (((String) e.getKey()).endsWith("_" + dsName))
				{
					groups.add((DMTaskGroup) e.getValue());
				}
			}
		}
		for (DMTaskGroup group : groups)
		{
			for (Object task : group.getAllTasks().values())
			{
				try
				{
					((DMTask) task).run(true);
				}
				catch (Exception ex)
				{
					LOGGER.log(Level.WARNING, "warm crunch of a task of " + dsName + " failed", ex);
				}
			}
		}
		LOGGER.log(Level.INFO, "warm crunch of {0} took {1} ms", new Object[]{dsName, System.currentTimeMillis() - start});
	}
}
