package com.adventnet.snmp.beans;

/** Data of a bean (a table, a value) that cannot be had or used. */
public class DataException extends Exception
{
	public DataException(String message)
	{
		super(message);
	}
}
