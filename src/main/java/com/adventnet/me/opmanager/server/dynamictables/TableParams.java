package com.adventnet.me.opmanager.server.dynamictables;

/**
 * A family of archive tables registered with the DynamicTableHandler: the lookup (template)
 * table it is named after, its kind (1 raw, 2 hourly, 3 daily), how often a new table is begun
 * (swapTime: 1 hourly, 2 daily, 3 weekly, 4 monthly) and the table now written to.
 */
public class TableParams
{
	public String tableName;
	public int tableType = 1;
	public int swapTime = 2;
	public String currentTable;

	public TableParams(String tableName)
	{
		this.tableName = tableName;
	}
}
