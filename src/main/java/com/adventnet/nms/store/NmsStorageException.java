package com.adventnet.nms.store;

/**
 * Thrown when the relational store cannot read or write what was asked.
 */
public class NmsStorageException extends Exception
{
	public NmsStorageException()
	{
		super();
	}

	public NmsStorageException(String msg)
	{
		super(msg);
	}

	public NmsStorageException(String msg, Throwable cause)
	{
		super(msg, cause);
	}
}
