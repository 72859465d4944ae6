package com.adventnet.me.itom.framework.concurrent;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A fixed pool of poolSize named threads taking tasks from the queue; a task that does not fit
 * in the queue is refused.
 */
public class ITOMThreadPoolExecutor extends ThreadPoolExecutor
{
	public ITOMThreadPoolExecutor(String poolName, int poolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> queue)
	{
		super(poolSize, poolSize, keepAliveTime, unit, queue, new ITOMThreadFactory(poolName));
	}
}
