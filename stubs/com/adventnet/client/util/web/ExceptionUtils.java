// Stand-in for the web client framework's exception helpers (com.adventnet.client.util.web.ExceptionUtils).
package com.adventnet.client.util.web;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionUtils
{
	/** The stack trace of the exception as text. */
	public static String getStackTrace(Throwable e)
	{
		StringWriter sw = new StringWriter();
		e.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}
}
