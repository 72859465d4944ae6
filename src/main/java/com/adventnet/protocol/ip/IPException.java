/*
 * A checked exception for IP operations that keeps its own cause field, which getException
 * returns. Each printStackTrace variant prints the cause's trace first and then this exception's
 * trace to the same target.
 */
package com.adventnet.protocol.ip;

import java.io.PrintStream;
import java.io.PrintWriter;

public class IPException extends Exception
{
	private Throwable cause  = null;
	private String errMessage = null;
	public IPException()
	{
		super();
	}
	public IPException(String message)
	{
		super(message);
		errMessage = message;
	}
	public IPException(String message,Throwable cause)
	{
		super(message);
		this.cause = cause;
	}
	public Throwable getException()
	{
		return cause;
	}
	public String getMessage()
	{
		return super.getMessage();
	}
	public void printStackTrace()
	{
		if (cause != null)
		{
			cause.printStackTrace();
		}
        super.printStackTrace();
	}

	public void printStackTrace(PrintStream ps)
	{
		if (cause != null)
		{
			cause.printStackTrace(ps);
		}
        super.printStackTrace(ps);
	}

	public void printStackTrace(PrintWriter pw)
	{
		if (cause != null)
		{
			cause.printStackTrace(pw);
		}
        super.printStackTrace(pw);
	}
}
