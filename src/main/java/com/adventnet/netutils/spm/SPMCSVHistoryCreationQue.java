/*
 * Runs queued Runnable jobs one at a time, in the order they were added, on one daemon thread that
 * the first getInstance call starts. addToCreateCSV appends a job and wakes the worker; run waits
 * while the queue is empty, takes the head under the lock, then runs it outside the lock.
 */
package com.adventnet.netutils.spm;

import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Writes the CSV history files of scanned switches one after the other on a background thread,
 * so that scans do not wait for the files.
 */
public class SPMCSVHistoryCreationQue implements Runnable
{
	private static final Logger LOGGER = Logger.getLogger(SPMCSVHistoryCreationQue.class.getName());
	private static SPMCSVHistoryCreationQue instance;

	private final LinkedList<Runnable> que = new LinkedList<Runnable>();

	private SPMCSVHistoryCreationQue()
	{
		Thread thread = new Thread(this, "SPMCSVHistoryCreationQue");
		// As a daemon, this thread does not keep the JVM alive, so jobs still queued at shutdown
		// are not run.
		thread.setDaemon(true);
		thread.start();
	}

	public static synchronized SPMCSVHistoryCreationQue getInstance()
	{
		if (instance == null)
		{
			instance = new SPMCSVHistoryCreationQue();
		}
		return instance;
	}

	public void addToCreateCSV(Runnable job)
	{
		synchronized (que)
		{
			que.addLast(job);
			// Wakes the worker blocked in run's wait on the same monitor.
			que.notifyAll();
		}
	}

	public void run()
	{
		while (true)
		{
			Runnable job;
			synchronized (que)
			{
				// The loop rechecks emptiness after every wake-up, so a wake-up with no job simply
				// waits again.
				while (que.isEmpty())
				{
					try
					{
						que.wait();
					}
					catch (InterruptedException ie)
					{
						// An interrupt ends the worker for good; later jobs are queued but never
						// run.
						return;
					}
				}
				job = que.removeFirst();
			}
			try
			{
				// The job runs outside the lock, so addToCreateCSV callers are not blocked while a
				// file is written.
				job.run();
			}
			catch (RuntimeException ex)
			{
				// A RuntimeException from one job is logged and the loop goes on to the next job.
				LOGGER.log(Level.WARNING, "SPMCSVHistoryCreationQue: a CSV history job failed", ex);
			}
		}
	}
}
