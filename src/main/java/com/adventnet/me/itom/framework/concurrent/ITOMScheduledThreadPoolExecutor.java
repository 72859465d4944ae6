package com.adventnet.me.itom.framework.concurrent;

import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * A pool of poolSize named threads running scheduled and periodic tasks.
 */
public class ITOMScheduledThreadPoolExecutor extends ScheduledThreadPoolExecutor
{
	public ITOMScheduledThreadPoolExecutor(String poolName, int poolSize)
	{
		super(poolSize, new ITOMThreadFactory(poolName));
	}
}
