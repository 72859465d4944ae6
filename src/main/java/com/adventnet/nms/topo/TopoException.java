package com.adventnet.nms.topo;

/**
 * Thrown by the topology API when a resource cannot be read, added, changed or removed; it
 * carries the failure beneath.
 */
public class TopoException extends Exception
{
	public TopoException(String msg)
	{
		super(msg);
	}

	public TopoException(String msg, Throwable cause)
	{
		super(msg, cause);
	}
}
