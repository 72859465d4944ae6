package com.adventnet.netflow.utils;

import com.adventnet.db.api.RelationalAPI;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Runs the flow module's own SQL over the persistence layer's connection. Values are bound to
 * the statement's '?' in the order of the list (an array value binds as an SQL array, for
 * "= ANY (?)"). Results come back as text. A failing statement is logged and answers
 * false, null or an empty list.
 */
public class DBQueryUtil
{
	private static final Logger LOGGER = Logger.getLogger("com.adventnet.netflow");
	private static final DBQueryUtil INSTANCE = new DBQueryUtil();

	public static DBQueryUtil getInstance()
	{
		return INSTANCE;
	}

	/** Runs an insert, update, delete or DDL statement; false when it failed. */
	public boolean executeUpdate(String sql, List params)
	{
		try (Connection con = RelationalAPI.getInstance().getConnection();
			PreparedStatement ps = prepare(con, sql, params))
		{
			ps.executeUpdate();
			return true;
		}
		catch (SQLException e)
		{
			LOGGER.log(Level.WARNING, "update failed: " + sql, e);
			return false;
		}
	}

	/** As executeUpdate, for statements on the raw flow tables (drops, views). */
	public boolean executeRawUpdate(String sql, List params)
	{
		return executeUpdate(sql, params);
	}

	/** The first column of the first row as text; null when there is no row. */
	public String executeQueryForSingleValue(String sql, List params)
	{
		Vector rows = getResult(sql, 1, params);
		return rows.isEmpty() ? null : (String) ((Vector) rows.get(0)).get(0);
	}

	/** The first column of every row, as text. */
	public ArrayList executeQueryForSingleColumn(String sql, List params)
	{
		ArrayList values = new ArrayList();
		for (Object row : getResult(sql, 1, params))
		{
			values.add(((Vector) row).get(0));
		}
		return values;
	}

	/** The first two columns of every row, each row a list of two texts. */
	public ArrayList execForTwoColumns(String sql, List params)
	{
		ArrayList values = new ArrayList();
		for (Object row : getResult(sql, 2, params))
		{
			values.add(new ArrayList((Vector) row));
		}
		return values;
	}

	/** The first column of the first row as a long; 0 when there is no row or it is null. */
	public long getLong(String sql, List params)
	{
		String v = executeQueryForSingleValue(sql, params);
		return (v == null) ? 0L : (long) Double.parseDouble(v.trim());
	}

	/** The first columnCount columns of every row, each row a Vector of texts. */
	public Vector getResult(String sql, int columnCount, List params)
	{
		Vector rows = new Vector();
		try (Connection con = RelationalAPI.getInstance().getConnection();
			PreparedStatement ps = prepare(con, sql, params);
			ResultSet rs = ps.executeQuery())
		{
			while (rs.next())
			{
				Vector row = new Vector();
				for (int i = 1; i <= columnCount; i++)
				{
					row.add(rs.getString(i));
				}
				rows.add(row);
			}
		}
		catch (SQLException e)
		{
			LOGGER.log(Level.WARNING, "query failed: " + sql, e);
		}
		return rows;
	}

	private PreparedStatement prepare(Connection con, String sql, List params) throws SQLException
	{
		PreparedStatement ps = con.prepareStatement(sql);
		if (params != null)
		{
			int i = 1;
			for (Object p : params)
			{
				if (p instanceof Object[])
				{
					Object[] arr = (Object[]) p;
					String type = (arr instanceof Long[] || arr instanceof Integer[]) ? "bigint" : "varchar";
					ps.setArray(i++, con.createArrayOf(type, arr));
				}
				else
				{
					ps.setObject(i++, p);
				}
			}
		}
		return ps;
	}
}
