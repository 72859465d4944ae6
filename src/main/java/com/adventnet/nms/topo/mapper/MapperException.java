/*
 * Checked exception for mapper lookups that keeps an optional wrapped cause in its own field. The
 * superclass is given only the message, so the cause is reached through getException(). Each
 * printStackTrace variant prints the wrapped cause's trace first, then this exception's own.
 */
package com.adventnet.nms.topo.mapper;

import java.io.PrintStream;
import java.io.PrintWriter;

public class MapperException extends Exception
{
    public MapperException()
    {
        super();
    }
    public MapperException(String msg)
    {
        super(msg);
    }
    private Throwable cause=null;
    private String errMessage=null;
    public MapperException(String message,Throwable cause)
    {
        super(message);
        this.cause=cause;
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
        if(cause != null)
        {
            cause.printStackTrace();
        }
        super.printStackTrace();
    }
    public void printStackTrace(PrintStream ps)
    {
        if(cause != null)
        {
            cause.printStackTrace(ps);
        }
        super.printStackTrace(ps);
    }
    public void printStackTrace(PrintWriter pw)
    {
        if(cause != null)
        {
            cause.printStackTrace(pw);
        }
        super.printStackTrace(pw);
    }
}
