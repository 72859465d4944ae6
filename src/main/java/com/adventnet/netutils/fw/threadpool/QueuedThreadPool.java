package com.adventnet.netutils.fw.threadpool;

import java.util.LinkedList;

/**
 * Jobs queued in front of a {@link ThreadPool}: addJob never blocks the caller; a feeder thread
 * hands the queued jobs to the pool one after the other once the pool is started.
 */
public class QueuedThreadPool
{
	private final ThreadPool threadPool;
	private final LinkedList<TaskRunnable> jobs = new LinkedList<TaskRunnable>();
	private Thread feeder = null;

	public QueuedThreadPool(ThreadPool threadPool)
	{
		this.threadPool = threadPool;
	}

	public void addJob(TaskRunnable job)
	{
		synchronized (jobs)
		{
			jobs.addLast(job);
			jobs.notifyAll();
		}
	}

	public synchronized boolean isThreadPoolStarted()
	{
		return feeder != null && feeder.isAlive();
	}

	public synchronized void startThreadPool()
	{
		if (isThreadPoolStarted())
		{
			return;
		}
		if (!threadPool.isThreadPoolStarted())
		{
			threadPool.startThreadPool();
		}
		feeder = new Thread(new Runnable()
		{
			public void run()
			{
				while (true)
				{
					TaskRunnable job;
					synchronized (jobs)
					{
						while (jobs.isEmpty())
						{
							try
							{
								jobs.wait();
							}
							catch (InterruptedException ie)
							{
								return;
							}
						}
						job = jobs.removeFirst();
					}
					threadPool.execute(job);
				}
			}
		}, threadPool.getThreadPoolName() + "-queue");
		feeder.setDaemon(true);
		feeder.start();
	}
}
