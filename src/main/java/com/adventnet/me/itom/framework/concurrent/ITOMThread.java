package com.adventnet.me.itom.framework.concurrent;

import java.util.Map;

/**
 * A thread of the server: an uncaught failure of its work is logged with the thread's name
 * instead of ending silently.
 */
public class ITOMThread extends Thread
{
	public ITOMThread(Runnable task)
	{
		super(task);
		logFailures();
	}

	public ITOMThread(String name)
	{
		super(name);
		logFailures();
	}

	private void logFailures()
	{
		setUncaughtExceptionHandler((t, e) -> java.util.logging.Logger.getLogger(ITOMThread.class.getName()).log(java.util.logging.Level.SEVERE, "Thread " + t.getName() + " ended with an error", e));//No I18N
	}

	/**
	 * The products this thread's work applies to, keyed by product id; null means every product.
	 * A thread that serves only some products overrides this.
	 */
	public Map<Integer, String> getApplicableProduct()
	{
		return null;
	}
}
