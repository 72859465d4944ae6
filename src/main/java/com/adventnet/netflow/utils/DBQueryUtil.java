package com.adventnet.netflow.utils;

import com.adventnet.db.api.RelationalAPI;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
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

	/** Appends the first columnCount columns of every row of the query to result, each row a Vector of texts. */
	public void executeNBARQuery(String sql, int columnCount, Vector result)
	{
		result.addAll(getResult(sql, columnCount, null));
	}

	/**
	 * Runs the graph queries (rows of value n, time COLTIME and series COLA) into series name to
	 * (time in ms to value), adding values of one series and time; returns the largest value, at
	 * least 1. The direction, filter and label arguments name the graph the caller draws; the
	 * series come from the queries themselves.
	 */
	public double executeApplicationGraphQuery(Vector queries, HashMap dataForGraph, String direction, Object filter, String isTos, boolean isDns, Object ipList, String labelType)
	{
		double max = 1;
		for (Object q : queries)
		{
			String sql = (String) q;
			try (Connection con = RelationalAPI.getInstance().getConnection();
				PreparedStatement ps = con.prepareStatement(sql);
				ResultSet rs = ps.executeQuery())
			{
				while (rs.next())
				{
					double n = rs.getDouble("n");
					java.sql.Timestamp t = rs.getTimestamp("COLTIME");
					String series = rs.getString("COLA");
					if (t == null)
					{
						continue;
					}
					HashMap points = (HashMap) dataForGraph.get(series);
					if (points == null)
					{
						points = new HashMap();
						dataForGraph.put(series, points);
					}
					Long time = Long.valueOf(t.getTime());
					Double old = (Double) points.get(time);
					double v = (old == null) ? n : old.doubleValue() + n;
					points.put(time, Double.valueOf(v));
					max = Math.max(max, v);
				}
			}
			catch (SQLException e)
			{
				LOGGER.log(Level.WARNING, "graph query failed: " + sql, e);
			}
		}
		return max;
	}

	/**
	 * The interfaces of the ids as a report shows them: {"deviceString": ["router - interface",
	 * ...]}, in id order.
	 */
	public HashMap getInterfaceDetails(String[] interfaceIds)
	{
		Long[] ids = new Long[interfaceIds.length];
		for (int i = 0; i < ids.length; i++)
		{
			ids[i] = Long.valueOf(interfaceIds[i].trim());
		}
		ArrayList names = new ArrayList();
		java.util.LinkedList params = new java.util.LinkedList();
		params.add(ids);
		for (Object o : getResult("select coalesce(r.ROUTER_DISPLAYNAME, r.ROUTER_NAME, r.ROUTER_IP) || ' - ' || coalesce(i.LINK_NAME, cast(i.INTERFACE_INDEX as varchar)) from NetFlow_Interface i join NetFlow_Router r on r.ROUTER_ID = i.ROUTER_ID where i.INTERFACE_ID = any(?) order by i.INTERFACE_ID", 1, params))
		{
			names.add(((Vector) o).get(0));
		}
		HashMap map = new HashMap();
		map.put("deviceString", names);
		return map;
	}
}
