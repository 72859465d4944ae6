package com.adventnet.nba.agent;

import com.adventnet.persistence.Row;

/**
 * What the engine's watch board reads from a product's engine agent: a metric by name, the
 * metrics as rows of tables, and the metrics as text (format 0 "name : value" lines, 1 an XML
 * block), in all or under one label.
 */
public interface AgentProvider
{
	public Object get(String metric);

	public String[] getTableList();

	public Row[] getRowList(String tname);

	public Row[] getFirstRowList(String tname);

	public String getString(long format);

	public String getFirstString(long format);

	public String getString(long format, String label);
}
