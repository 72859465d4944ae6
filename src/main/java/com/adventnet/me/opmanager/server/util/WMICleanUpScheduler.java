package com.adventnet.me.opmanager.server.util;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;

/**
 * The scheduler of the clean-up tasks that end WMI and script processes left running past their
 * time. Its thread is a daemon, so it does not keep the server from stopping.
 */
public class WMICleanUpScheduler
{
	public static final ScheduledExecutorService cleanUpScheduler = Executors.newSingleThreadScheduledExecutor(new ThreadFactory()
	{
		public Thread newThread(Runnable r)
		{
			Thread t = new Thread(r, "WMICleanUpScheduler"); //No I18N
			t.setDaemon(true);
			return t;
		}
	});

	private WMICleanUpScheduler()
	{
	}
}
