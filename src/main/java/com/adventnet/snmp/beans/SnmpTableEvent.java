package com.adventnet.snmp.beans;

import java.util.EventObject;

/**
 * A change of an SnmpTable: ROWS_ADDED when rows came in, ERROR when the walk failed (see the
 * table's error), with isEndOfTable() true once the whole table has been read.
 */
public class SnmpTableEvent extends EventObject
{
	public static final int ROWS_ADDED = 1;
	public static final int ERROR = 2;

	private final int type;
	private final boolean endOfTable;

	public SnmpTableEvent(SnmpTable source, int type, boolean endOfTable)
	{
		super(source);
		this.type = type;
		this.endOfTable = endOfTable;
	}

	public int getType()
	{
		return type;
	}

	public boolean isEndOfTable()
	{
		return endOfTable;
	}
}
