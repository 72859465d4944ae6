package com.adventnet.nms.severity.exception;

/**
 * The Exception to thrown if any exception occurs
 * while calling methods which uses this Exception.
 */
public class SeverityException extends Exception
{
    /**
    *  Constructs a SeverityException with an error message.
    *
    * @param errorMessage the error message.
    */
	public SeverityException(String errorMessage)
	{
		// Carries only a message and no cause.
		super(errorMessage);
	}

	 /**
     * Constructs a SeverityException with an error message and a nested Exception.
     * @param msg - Error message
     * @param nestedEx - The nested Exception
     */
	public SeverityException(String msg, Throwable nestedEx)
	{
		// Keeps the underlying failure, such as a DataAccessException, as the cause so its stack
		// trace is preserved.
		super(msg,nestedEx);
	}
}
