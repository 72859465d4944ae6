package com.adventnet.tools.sum.transport;

public class SUMTransportException extends Exception
{
	public SUMTransportException()
	{
		super();
	}

	public SUMTransportException(String msg)
	{
		super(msg);
	}
}
