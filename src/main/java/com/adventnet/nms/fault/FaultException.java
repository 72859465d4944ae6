package com.adventnet.nms.fault;

/**
 * Thrown when an event cannot be turned into an alert.
 */
public class FaultException extends Exception
{
	public FaultException(String msg)
	{
		super(msg);
	}
}
