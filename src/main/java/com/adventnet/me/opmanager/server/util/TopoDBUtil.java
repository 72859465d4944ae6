package com.adventnet.me.opmanager.server.util;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.List;

import com.adventnet.management.transaction.ConnectionPool;

/**
 * Runs the queries that are built as text with question marks and lists of values and their
 * types (INT, LONG, STRING).
 */
public class TopoDBUtil
{
	public static final int INT = Types.INTEGER;
	public static final int LONG = Types.BIGINT;
	public static final int STRING = Types.VARCHAR;

	private static final TopoDBUtil INSTANCE = new TopoDBUtil();

	private TopoDBUtil()
	{
	}

	public static TopoDBUtil getInstance()
	{
		return INSTANCE;
	}

	/**
	 * Binds the values by their types and runs the statement. With no statement given, one is
	 * prepared for the query; it closes when the result set is closed.
	 */
	public static ResultSet getResultSet(PreparedStatement ps, String query, List values, List<Integer> types) throws Exception
	{
		if (ps == null)
		{
			ps = ConnectionPool.getInstance().getPreparedStatement(query);
			ps.closeOnCompletion();
		}
		for (int i = 0; values != null && i < values.size(); i++)
		{
			Object v = values.get(i);
			int type = types != null && i < types.size() && types.get(i) != null ? types.get(i).intValue() : STRING;
			if (v == null)
			{
				ps.setNull(i + 1, type);
			}
			else if (type == LONG)
			{
				ps.setLong(i + 1, v instanceof Number ? ((Number) v).longValue() : Long.parseLong(v.toString().trim()));
			}
			else if (type == INT)
			{
				ps.setInt(i + 1, v instanceof Number ? ((Number) v).intValue() : Integer.parseInt(v.toString().trim()));
			}
			else
			{
				ps.setString(i + 1, v.toString());
			}
		}
		return ps.executeQuery();
	}

	/** ?,?,... with one mark for each of the comma separated values. */
	public String getQuesCommasforPS(String csv)
	{
		int n = csv == null || csv.trim().length() == 0 ? 1 : csv.split(",").length;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++)
		{
			sb.append(i == 0 ? "?" : ",?");
		}
		return sb.toString();
	}

	/** Adds each of the comma separated values, with the type, to the statement's lists. */
	public void addPsValueTypeForList(String csv, List values, List<Integer> types, int type)
	{
		if (csv == null)
		{
			values.add(null);
			types.add(Integer.valueOf(type));
			return;
		}
		for (String v : csv.split(","))
		{
			values.add(v.trim());
			types.add(Integer.valueOf(type));
		}
	}
}
