// Stand-in for the Smart Update Manager library (com.adventnet.tools.sum.transport.SUMTransportException): thrown
// when the update client and server can't exchange data.
package com.adventnet.tools.sum.transport;

public class SUMTransportException extends Exception
{
	public SUMTransportException(String msg)
	{
		super(msg);
	}

	public SUMTransportException(String msg, Throwable cause)
	{
		super(msg, cause);
	}
}
