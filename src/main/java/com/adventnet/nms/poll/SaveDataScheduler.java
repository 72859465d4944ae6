package com.adventnet.nms.poll;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The thread that stores the collected data, in the order it was handed in.
 */
public class SaveDataScheduler
{
	private static SaveDataScheduler instance = null;

	private final ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), r -> {
		Thread t = new Thread(r, "SaveData");
		t.setDaemon(true);
		return t;
	});

	public static synchronized SaveDataScheduler getInstance()
	{
		if (instance == null)
		{
			instance = new SaveDataScheduler();
		}
		return instance;
	}

	void schedule(Runnable store)
	{
		executor.execute(store);
	}

	/** Stores waiting. */
	public int getQueueSize()
	{
		return executor.getQueue().size();
	}
}
