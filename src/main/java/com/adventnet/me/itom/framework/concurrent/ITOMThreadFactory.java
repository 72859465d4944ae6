package com.adventnet.me.itom.framework.concurrent;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes the threads of a named pool: ITOMThreads named &lt;pool&gt;-&lt;n&gt;, daemon so that
 * the pools do not keep the server from stopping.
 */
class ITOMThreadFactory implements ThreadFactory
{
	private final String poolName;
	private final AtomicInteger count = new AtomicInteger();

	ITOMThreadFactory(String poolName)
	{
		this.poolName = poolName;
	}

	public Thread newThread(Runnable r)
	{
		Thread t = new ITOMThread(r);
		t.setName(poolName + "-" + count.incrementAndGet());
		t.setDaemon(true);
		return t;
	}
}
