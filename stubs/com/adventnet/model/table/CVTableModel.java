// Stand-in for the client framework's table model of a view (com.adventnet.model.table.CVTableModel):
// the rows of a query, column by column.
package com.adventnet.model.table;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class CVTableModel extends AbstractTableModel
{
	private final List<String> columnNames;
	private final List<Object[]> rows;

	public CVTableModel(List<String> columnNames, List<Object[]> rows)
	{
		this.columnNames = columnNames == null ? new ArrayList<String>() : columnNames;
		this.rows = rows == null ? new ArrayList<Object[]>() : rows;
	}

	public int getRowCount()
	{
		return rows.size();
	}

	public int getColumnCount()
	{
		return columnNames.size();
	}

	public String getColumnName(int column)
	{
		return columnNames.get(column);
	}

	public Object getValueAt(int row, int column)
	{
		return rows.get(row)[column];
	}
}
