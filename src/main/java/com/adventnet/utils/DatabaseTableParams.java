package com.adventnet.utils;

import java.io.Serializable;

/** The name and columns of a table in which the SNMP stack keeps v3 settings. */
public class DatabaseTableParams implements Serializable
{
	private final String tableName;
	private final String[] columns;

	public DatabaseTableParams(String tableName, String[] columns)
	{
		this.tableName = tableName;
		this.columns = columns;
	}

	public String getTableName()
	{
		return tableName;
	}

	public String getColumnName(int index)
	{
		return columns[index];
	}
}
