package com.adventnet.netflow.utils.dm;

/**
 * Thrown by a data-management process whose row count check fails; the task stops its
 * remaining processes and rolls back the process's transaction.
 */
public class CountException extends Exception
{
	public CountException(String message)
	{
		super(message);
	}
}
