package com.adventnet.rss.core;

/**
 * The RSS document could not be read into a channel.
 */
public class ParseException extends Exception
{
	public ParseException(Throwable cause)
	{
		super(cause);
	}
}
