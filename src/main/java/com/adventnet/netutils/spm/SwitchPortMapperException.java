package com.adventnet.netutils.spm;

/**
 * A switch that cannot be scanned (down, not a switch, no usable credential), with the error
 * message or message key that is stored for it.
 */
public class SwitchPortMapperException extends Exception
{
	public SwitchPortMapperException(String message)
	{
		super(message);
	}
}
