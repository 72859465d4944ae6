package com.adventnet.me.opmanager.service.tpiservice.exception;

/**
 * Failure of a third-party integration (service desk, webhook, messaging), with the error code
 * of TPIConstants that the web client shows.
 */
public class TPIException extends Exception
{
	private final Integer errorCode;

	public TPIException(String message)
	{
		this(message, -1);
	}

	public TPIException(String message, int errorCode)
	{
		super(message);
		this.errorCode = errorCode;
	}

	public Integer getErrorCode()
	{
		return errorCode;
	}
}
