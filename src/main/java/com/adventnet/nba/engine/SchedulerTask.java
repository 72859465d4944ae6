package com.adventnet.nba.engine;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The engine's scheduler: each run starts a ProcessTask, a DequeueTask, an InsertTask and a
 * FlowEventDataMgmtTask, one after the other, each on its own thread of the engine's work and
 * registered with it under that thread's id while it runs; then it waits the period.
 */
public class SchedulerTask implements Runnable
{
	private static final Logger LOGGER = Logger.getLogger("com.adventnet.nba");

	public static long runs = 0;

	private final NbaWork work;
	private final long period;
	private volatile boolean running = true;

	SchedulerTask(NbaWork work, long period)
	{
		this.work = work;
		this.period = period;
	}

	/** The tasks registered with the work now. */
	public long tasks()
	{
		return work.tasks();
	}

	public void run()
	{
		running = true;
		while (running)
		{
			runTasks();
			try
			{
				Thread.sleep(period);
			}
			catch (InterruptedException e)
			{
				return;
			}
		}
	}

	/**
	 * One run: process, dequeue (done events become pending), insert the pending events, then
	 * drop the stored events past their retention.
	 */
	public void runTasks()
	{
		runs++;
		runTask(new ProcessTask());
		runTask(new DequeueTask());
		runTask(new InsertTask());
		runTask(new FlowEventDataMgmtTask());
	}

	private void runTask(NbaTask task)
	{
		Thread t = new Thread(work, task, "NbaTask-" + task.getTask());
		task.setId(Long.valueOf(t.getId()));
		task.setWork(work);
		work.add(task);
		try
		{
			t.start();
			t.join();
		}
		catch (InterruptedException e)
		{
			task.stop();
			running = false;
			Thread.currentThread().interrupt();
		}
		catch (Exception e)
		{
			LOGGER.log(Level.WARNING, "engine task " + task.getTask() + " failed", e);
		}
		finally
		{
			work.remove(task.getId());
		}
	}

	public void stop()
	{
		running = false;
	}
}
