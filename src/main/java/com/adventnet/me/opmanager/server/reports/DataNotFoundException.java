package com.adventnet.me.opmanager.server.reports;

/**
 * Thrown when a report or widget has no data to show.
 */
public class DataNotFoundException extends Exception
{
	public DataNotFoundException()
	{
		super();
	}

	public DataNotFoundException(Throwable cause)
	{
		super(cause);
	}
}
