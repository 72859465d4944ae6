package com.adventnet.nms.poll;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import com.adventnet.nms.util.NmsLogMgr;

/**
 * A scheduler of work by key, for the polling without database: at the time a key is
 * scheduled for, a task of the scheduler's class is made with the key and run.
 */
public class NameScheduler
{
	private static final Map<String, NameScheduler> schedulers = new ConcurrentHashMap<String, NameScheduler>();

	private final String name;
	private final String className;
	private final Map<String, ScheduledFuture> tasks = new ConcurrentHashMap<String, ScheduledFuture>();
	private ScheduledExecutorService executor = null;

	private NameScheduler(String name, String className)
	{
		this.name = name;
		this.className = className;
	}

	/** The scheduler of that name, made on first use with the class of its tasks (a WebNMSRunnable). */
	public static synchronized NameScheduler createScheduler(String name, String className)
	{
		NameScheduler s = schedulers.get(name);
		if (s == null)
		{
			s = new NameScheduler(name, className);
			schedulers.put(name, s);
		}
		return s;
	}

	public synchronized void start()
	{
		if (executor == null || executor.isShutdown())
		{
			executor = Executors.newScheduledThreadPool(4, r -> {
				Thread t = new Thread(r, "NameScheduler-" + name);
				t.setDaemon(true);
				return t;
			});
		}
	}

	public synchronized boolean isAlive()
	{
		return executor != null && !executor.isShutdown();
	}

	/** Runs the work of the key at the time given (ms), replacing what was scheduled for it. */
	public synchronized void scheduleTask(String key, long time)
	{
		start();
		removeTask(key);
		long delay = Math.max(0L, time - System.currentTimeMillis());
		tasks.put(key, executor.schedule(() -> runTask(key), delay, TimeUnit.MILLISECONDS));
	}

	private void runTask(String key)
	{
		tasks.remove(key);
		try
		{
			WebNMSRunnable task = (WebNMSRunnable) Class.forName(className).getDeclaredConstructor().newInstance();
			task.initialize(key);
			task.run();
		}
		catch (Exception e)
		{
			NmsLogMgr.POLLERR.fail("Scheduler " + name + " failed to run " + key, e);
		}
	}

	public void removeTask(String key)
	{
		ScheduledFuture f = tasks.remove(key);
		if (f != null)
		{
			f.cancel(false);
		}
	}

	public synchronized void stopThis()
	{
		if (executor != null)
		{
			executor.shutdown();
		}
	}

	/** Drops the work still scheduled and waits for the running tasks; true when they ended. */
	public boolean cleanUp()
	{
		for (ScheduledFuture f : tasks.values())
		{
			f.cancel(false);
		}
		tasks.clear();
		schedulers.remove(name);
		try
		{
			return executor == null || executor.awaitTermination(30, TimeUnit.SECONDS);
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
			return false;
		}
	}
}
