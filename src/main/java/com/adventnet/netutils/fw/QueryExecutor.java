package com.adventnet.netutils.fw;

/**
 * Paging of the tools' SQL queries.
 */
public class QueryExecutor
{
	/** The query limited to count rows from the start-th row (1 is the first). */
	public static String setRangeForQuery(String query, int start, int count)
	{
		return query + " LIMIT " + count + " OFFSET " + Math.max(start - 1, 0);
	}
}
