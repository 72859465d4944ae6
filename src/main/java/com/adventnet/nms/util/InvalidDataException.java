package com.adventnet.nms.util;

/**
 * Thrown when data read from a file or a user is not valid.
 */
public class InvalidDataException extends Exception
{
	public InvalidDataException(String msg)
	{
		super(msg);
	}
}
