package com.adventnet.ncm;

/**
 * Failure of a configuration-management operation, with an optional numeric error code
 * (for example 30010, 30020) that callers turn into a user message.
 */
public class NCMException extends Exception
{
	private static final long serialVersionUID = 1L;

	private int errorCode = -1;

	public NCMException(String message)
	{
		super(message);
	}

	public NCMException(String message, int errorCode)
	{
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode()
	{
		return errorCode;
	}
}
