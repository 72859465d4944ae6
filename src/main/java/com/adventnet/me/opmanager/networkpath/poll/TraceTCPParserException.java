package com.adventnet.me.opmanager.networkpath.poll;

/**
 * The output of the trace program has no hop lines that can be read.
 */
public class TraceTCPParserException extends Exception
{
	public TraceTCPParserException(String message)
	{
		super(message);
	}
}
