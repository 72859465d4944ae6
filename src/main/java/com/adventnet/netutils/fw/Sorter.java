package com.adventnet.netutils.fw;

import java.util.Comparator;
import java.util.List;
import java.util.Vector;

/**
 * Sorts the rows of a table view (a Vector of row Vectors) by one column. Each column keeps its
 * direction (1 ascending, -1 descending) in ascendCol; getSortType is the direction of the
 * current sort. Columns listed in sortingDisabledColumns (their index as text) are not sorted.
 */
public abstract class Sorter implements Comparator
{
	protected static final Integer one = Integer.valueOf(1);
	protected static final Integer minusOne = Integer.valueOf(-1);

	protected Vector dataVector = new Vector();
	protected Vector ascendCol = new Vector();
	protected List sortingDisabledColumns = new Vector();
	protected int currCol = 0;
	protected Integer getSortType = one;

	/** The rows to sort; every column starts ascending. */
	public void setDataVector(Vector rows)
	{
		dataVector = rows;
		int columns = 0;
		for (Object row : rows)
		{
			if (row instanceof List)
			{
				columns = Math.max(columns, ((List) row).size());
			}
		}
		while (ascendCol.size() < columns)
		{
			ascendCol.add(one);
		}
	}

	/** Compares the current column of two rows: numbers as numbers, else as text ignoring case; nulls first. */
	public int compare(Object first, Object second)
	{
		Object a = cell(first);
		Object b = cell(second);
		int result;
		if (a == null || b == null)
		{
			result = a == null ? (b == null ? 0 : -1) : 1;
		}
		else if (a instanceof Number && b instanceof Number)
		{
			result = Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
		}
		else
		{
			result = a.toString().compareToIgnoreCase(b.toString());
		}
		return getSortType.intValue() < 0 ? -result : result;
	}

	private Object cell(Object row)
	{
		if (row instanceof List)
		{
			List cells = (List) row;
			return currCol < cells.size() ? cells.get(currCol) : null;
		}
		return row;
	}
}
