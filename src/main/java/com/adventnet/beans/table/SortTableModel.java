package com.adventnet.beans.table;

import com.adventnet.beans.utilbeans.Sort;
import com.adventnet.beans.utilbeans.SortInterface;

import java.util.Vector;

import javax.swing.table.DefaultTableModel;

public class SortTableModel extends DefaultTableModel implements SortInterface
{
	private int sortColumn; 
	private boolean ascending;

/**
 * Empty Constructor
 */
    public SortTableModel()
    {
        super();
    } 

/**
 * Constructs SortTableModel
 * @param numRows number of rows in the table
 * @param numColumns number of colmns in the table.
 */
    public SortTableModel(int numRows, int numColumns)
    {
        super(numRows, numColumns);
	}

/**
 * Constructs SortTableModel
 * @param columnNames the column names of the table
 * @param rowCount number of rows in the table.
 */
    public SortTableModel(Vector columnNames, int rowCount)
    {
        super(columnNames, rowCount);
	}
    
/**
 * Constructs SortTableModel
 * @param data the data for the table
 * @param columnNames the column names of the table.
 */
    public SortTableModel(Vector data, Vector columnNames)
    {
        super(data, columnNames);
    }
    
/**
 * Constructs SortTableModel
 * @param columnNames the column names of the table
 * @param rowCount number of rows in the table.
 */
    public SortTableModel(Object[] columnNames, int rowCount)
    {
        super(columnNames, rowCount);
        
	}
/**
 * Constructs SortTableModel
 * @param data the data for the table
 * @param columnNames the column names of the table.
 */
    
    public SortTableModel(Object[][] data, Object[] columnNames)
    {
        super(data, columnNames);
    }
    
	/**
	 * Compares two Objects. 
	 */
	public boolean compare(Object obj1, Object obj2)
	{
		// Check for Integral value
		if(obj1 instanceof String)
		{
			// Strings that both parse as int, or else as long, compare as numbers, so "9" comes
			// before "10" even though text order puts "10" first. If either fails to parse, the
			// null and text checks below decide.
			try
			{
				int intobj1 = (Integer.parseInt(obj1.toString()));
				int intobj2 = (Integer.parseInt(obj2.toString()));
				return ((ascending)? intobj1 <intobj2:intobj1 >intobj2);
			}
			catch(Exception nfe)
			{
				try{
				long longobj1 = Long.parseLong(obj1.toString());
				long longobj2 = Long.parseLong(obj2.toString());
				return ((ascending)? longobj1 <longobj2:longobj1 >longobj2);
				}catch(Exception e){}
			}
		}
		// When ascending, null comes before any value, and after it when descending. Two nulls
		// count as equal.
		if(obj1==null || obj2== null)
		{
			if((obj1==null) && (obj2!=null))
			{
				return (ascending);
			}
			if((obj1!=null) && (obj2==null))
			{
				return (!ascending);
			}
			else
			{
				return false;
			}
		}
		// obj2 is cast to the same type as obj1, so every value in the column must share one type.
		if(obj1 instanceof Integer)
		{
			int intobj1 = ((Integer)obj1).intValue();
			int intobj2 = ((Integer)obj2).intValue();
			return ((ascending)? intobj1 <intobj2 : intobj1 > intobj2);
		}
		// When ascending, true comes before false.
		if(obj1 instanceof Boolean)
		{
			boolean boolobj1 = ((Boolean)obj1).booleanValue();
			boolean boolobj2 = ((Boolean)obj2).booleanValue();
			if(boolobj1 == true && boolobj2 == false)
			return (ascending);
			if(boolobj1 == false && boolobj2 == true)
			return !(ascending);
			return false;
		}
		// Double and Float compare by doubleValue; other numbers compare by longValue.
		if(obj1 instanceof Double || obj1 instanceof Float)
		{
			double dblobj1 = ((Number)obj1).doubleValue();
			double dblobj2 = ((Number)obj2).doubleValue();
			return ((ascending)? dblobj1 <dblobj2:dblobj1 >dblobj2);
		}
		if(obj1 instanceof Number)
		{
			long longobj1 = ((Number)obj1).longValue();
			long longobj2 = ((Number)obj2).longValue();
			return ((ascending)? longobj1 <longobj2:longobj1 >longobj2);
		}
		String obj1st  = obj1.toString();
		String obj2st  = obj2.toString();
		if ((obj1st == null) || (obj2st == null))
		{
			return false;
		}		
		// Anything else is ordered by case-sensitive compareTo on toString.
		return ((ascending)? ((obj1st.compareTo(obj2st)) < 0):((obj1st.compareTo(obj2st))>0));
	}
/**
 * Returns the value of the sort column at the i'th row.
 */
	public final Object elementAt(int i)
	{
		// Reads from the column chosen by the last sort call.
		return getValueAt(i,sortColumn);
	}

/**
 * Compares two Objects. 
 */

	public boolean lt(Object obj1, Object obj2)
	{
		return compare(obj1,obj2);
	}	
/**
 * Sorts the table. 
 */

	public void sort(int col,boolean ascend)
	{
			// Column and direction are stored before sorting because compare and elementAt read
			// them.
			sortColumn = col;
			ascending = ascend;
			Sort.quickSort(this,0,getRowCount()-1);
	}
/**
 * Swaps two rows in the table.
 */
	public void swap(int i,int j)
	{
		// Swaps rows i and j one cell at a time. Each setValueAt fires a cell update event.
		for(int row = 0;row <getColumnCount();row++)
		{
			Object temp = getValueAt(i,row);
			setValueAt(getValueAt(j,row),i,row);
			setValueAt(temp,j,row);
		}
	}

}
