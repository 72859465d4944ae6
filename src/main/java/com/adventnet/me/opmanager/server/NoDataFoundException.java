package com.adventnet.me.opmanager.server;

/**
 * Thrown when a device answers a data request with no data (an SNMP walk that times out or returns
 * nothing, ...); the message says why.
 */
public class NoDataFoundException extends Exception
{
	public NoDataFoundException(String message)
	{
		super(message);
	}
}
