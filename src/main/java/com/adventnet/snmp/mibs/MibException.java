package com.adventnet.snmp.mibs;

/** A MIB file that cannot be read or parsed. */
public class MibException extends Exception
{
	public MibException(String message)
	{
		super(message);
	}
}
