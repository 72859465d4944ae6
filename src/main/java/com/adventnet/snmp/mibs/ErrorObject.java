package com.adventnet.snmp.mibs;

/** One parse error of a MIB file: text, line and column. */
public class ErrorObject
{
	private final String error;
	private final int line;
	private final int column;

	ErrorObject(String error, int line, int column)
	{
		this.error = error;
		this.line = line;
		this.column = column;
	}

	public String getError()
	{
		return error;
	}

	public int getLineNo()
	{
		return line;
	}

	public int getColumnNo()
	{
		return column;
	}
}
