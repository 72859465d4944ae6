package com.adventnet.me.itom.framework.concurrent;

/**
 * A thread of the server: an uncaught failure of its work is logged with the thread's name
 * instead of ending silently.
 */
public class ITOMThread extends Thread
{
	public ITOMThread(Runnable task)
	{
		super(task);
		setUncaughtExceptionHandler((t, e) -> java.util.logging.Logger.getLogger(ITOMThread.class.getName()).log(java.util.logging.Level.SEVERE, "Thread " + t.getName() + " ended with an error", e));//No I18N
	}
}
