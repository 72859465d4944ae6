package com.adventnet.netutils.fw.threadpool;

/**
 * A thread pool asked for with counts or a priority it cannot have.
 */
public class ThreadPoolConfigurationException extends Exception
{
	public ThreadPoolConfigurationException(String message)
	{
		super(message);
	}
}
