package com.adventnet.me.opmanager.networkpath.poll;

/**
 * The trace command may not be run (its program changed, the destination is not a valid host);
 * the data collection of the path is suspended.
 */
public class RunCMDSecurityException extends Exception
{
	public RunCMDSecurityException(String message)
	{
		super(message);
	}
}
