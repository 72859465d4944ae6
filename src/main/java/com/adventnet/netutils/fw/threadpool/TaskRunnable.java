package com.adventnet.netutils.fw.threadpool;

/**
 * A job run by a worker of a {@link ThreadPool}; stopRunnable is called when the pool stops while
 * the job runs.
 */
public interface TaskRunnable extends Runnable
{
	void stopRunnable();
}
