package com.adventnet.me.opmanager.networkpath.poll;

/**
 * The trace program reported an error (the destination cannot be resolved, no route, ...).
 */
public class TraceTCPError extends Exception
{
	public TraceTCPError(String message)
	{
		super(message);
	}
}
