package com.adventnet.me.opmanager.server.script;

/**
 * Thrown when a script cannot be run: bad command, working directory missing or not writable,
 * temporary file not created, or the device session failed.
 */
public class ScriptExecutionException extends Exception
{
	public ScriptExecutionException(String message)
	{
		super(message);
	}

	public ScriptExecutionException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
