package com.adventnet.nms.util;

/**
 * Thrown when the user or process may not do what it asked.
 */
public class AccessDeniedException extends Exception
{
	public AccessDeniedException(String msg)
	{
		super(msg);
	}
}
