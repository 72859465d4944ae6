package com.me.opmanager.server.statuspoll;

/**
 * A ping setting that is missing from, or unreadable in, the ping properties file.
 */
public class PingPatternException extends Exception
{
	public PingPatternException(String message)
	{
		super(message);
	}

	public PingPatternException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
