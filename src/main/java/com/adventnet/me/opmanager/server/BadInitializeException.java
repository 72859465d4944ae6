package com.adventnet.me.opmanager.server;

/**
 * Thrown when a scheduler or other server part cannot be set up, e.g. because one of the same
 * name already exists.
 */
public class BadInitializeException extends Exception
{
	public BadInitializeException(String message)
	{
		super(message);
	}
}
