package com.adventnet.beans.table;

import javax.swing.JTable;

/** A table bean; printing comes with JTable.print (the rows with a header and page numbers). */
public class PrintTable extends JTable
{
	public PrintTable()
	{
		super();
	}

	public PrintTable(Object[][] rows, Object[] columns)
	{
		super(rows, columns);
	}
}
