package com.adventnet.netutils.fw.exceptions;

/**
 * A failure of a tools-module operation, with the message to show or log.
 */
public class OputilsException extends Exception
{
	public OputilsException(String message)
	{
		super(message);
	}
}
