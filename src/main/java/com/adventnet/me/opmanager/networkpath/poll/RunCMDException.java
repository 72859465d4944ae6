package com.adventnet.me.opmanager.networkpath.poll;

/**
 * The trace command could not run or did not finish; the path is polled again next time.
 */
public class RunCMDException extends Exception
{
	public RunCMDException(String message)
	{
		super(message);
	}
}
