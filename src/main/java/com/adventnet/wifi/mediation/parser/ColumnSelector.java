package com.adventnet.wifi.mediation.parser;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Which tables of a template, and which columns of them, a read fetches. A table added without
 * columns is read whole; with no table added, every table is read.
 */
public class ColumnSelector
{
	/** Table name to the set of its selected columns; an empty set means all columns. */
	private final HashMap tables = new HashMap();

	public void addTable(String tableName)
	{
		if (!tables.containsKey(tableName))
		{
			tables.put(tableName, new HashSet());
		}
	}

	public void selectTable(String tableName)
	{
		addTable(tableName);
	}

	public void addColumn(String tableName, String column)
	{
		addTable(tableName);
		((HashSet) tables.get(tableName)).add(column);
	}

	public boolean isTableSelected(String tableName)
	{
		return tables.isEmpty() || tables.containsKey(tableName);
	}

	public boolean isColumnSelected(String tableName, String column)
	{
		if (tables.isEmpty())
		{
			return true;
		}
		HashSet columns = (HashSet) tables.get(tableName);
		return columns != null && (columns.isEmpty() || columns.contains(column));
	}
}
