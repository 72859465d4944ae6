package com.adventnet.netflow.beans;

import com.adventnet.netflow.flow.util.NetFlowUtil;

/**
 * Query helpers the flow reports share across databases.
 */
public class CommonDBUtil
{
	private static final CommonDBUtil INSTANCE = new CommonDBUtil();

	public static CommonDBUtil getInstance()
	{
		return INSTANCE;
	}

	/**
	 * One page of a report query: queries[1] is the query without its leading "select" (the
	 * database's select hint, the columns, from, where and group by; queries[0] is its counting
	 * form, which a page does not need), selectList the columns to hand back, orderBy its
	 * " order by ..." clause; rowCount rows from row startRow (0 the first) on.
	 */
	public static String getSqlQryForRange(String[] queries, String selectList, String orderBy, long startRow, long rowCount)
	{
		String inner = "select " + queries[queries.length - 1];
		StringBuilder sb = new StringBuilder("select ").append(selectList).append(" from (").append(inner).append(") rangeQry ").append(orderBy);
		if (NetFlowUtil.dbType == 1)
		{
			sb.append(" offset ").append(startRow).append(" rows fetch next ").append(rowCount).append(" rows only");
		}
		else
		{
			sb.append(" limit ").append(rowCount).append(" offset ").append(startRow);
		}
		return sb.toString();
	}
}
