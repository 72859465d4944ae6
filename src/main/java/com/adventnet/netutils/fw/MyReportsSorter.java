/*
 * Sorts the inherited data vector by one column, with this object as the comparator; columns
 * listed as disabled are left unsorted.
 */
package com.adventnet.netutils.fw;

import java.util.Collections;

public class MyReportsSorter extends Sorter 
{

	
	public void sortByColumn(int column, boolean toggleSort) 
	{
		if (sortingDisabledColumns.contains(Integer.toString(column)))
						return;
		currCol = column;
		sort(toggleSort);
	}

	public void sort(boolean toggleSort) 
	{
		if (toggleSort) 
		{
			// Records the old direction in getSortType, then stores the opposite one at the same
			// index.
			Integer val = (Integer) ascendCol.get(currCol);
			ascendCol.remove(currCol);
			getSortType = val;
			if (val.equals(one))
				ascendCol.add(currCol, minusOne);
			else
				ascendCol.add(currCol, one);	
		}
		Collections.sort(dataVector, this);
	}
}
