package com.adventnet.netutils.fw;

import java.util.List;
import java.util.Vector;

/**
 * Finds the rows of a table view (a Vector of row Vectors) that hold the search text in any cell,
 * ignoring case; an empty search keeps every row.
 */
public class Searcher
{
	private Vector rows = new Vector();
	private String searchString = "";

	public void setSearch(Vector rows, String searchString)
	{
		this.rows = rows == null ? new Vector() : rows;
		this.searchString = searchString == null ? "" : searchString.trim().toLowerCase();
	}

	public Vector getSearchVector()
	{
		if (searchString.length() == 0)
		{
			return new Vector(rows);
		}
		Vector found = new Vector();
		for (Object row : rows)
		{
			List cells = row instanceof List ? (List) row : java.util.Collections.singletonList(row);
			for (Object cell : cells)
			{
				if (cell != null && cell.toString().toLowerCase().contains(searchString))
				{
					found.add(row);
					break;
				}
			}
		}
		return found;
	}
}
