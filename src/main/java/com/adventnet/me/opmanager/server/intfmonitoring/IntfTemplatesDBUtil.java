package com.adventnet.me.opmanager.server.intfmonitoring;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.me.opmanager.utils.OpManagerLogger;

/**
 * Interface data of the devices as the interface templates keep it: the SNMP interfaces
 * (SnmpInterface) whose parent node is the device.
 */
public class IntfTemplatesDBUtil
{
	private static final IntfTemplatesDBUtil INSTANCE = new IntfTemplatesDBUtil();

	private IntfTemplatesDBUtil()
	{
	}

	public static IntfTemplatesDBUtil getInstance()
	{
		return INSTANCE;
	}

	/** Puts into intfMap the device's "interfaceCount": the number of its interfaces. A null device adds nothing. */
	public void getInterfaceData(OpManagerObject mo, Map<String, String> intfMap)
	{
		if (mo == null || mo.getName() == null)
		{
			return;
		}
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement("SELECT COUNT(*) FROM SnmpInterface WHERE PARENTNODE = ?"))//No I18N
		{
			ps.setString(1, mo.getName());
			try (ResultSet rs = ps.executeQuery())
			{
				if (rs.next())
				{
					intfMap.put("interfaceCount", String.valueOf(rs.getLong(1)));//No I18N
				}
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(2, "IntfTemplatesDBUtil :: interfaces of " + mo.getName() + " not counted", e);//No I18N
		}
	}

	/**
	 * The traffic graph of each interface (by MOID) between startTime and endTime: one Properties
	 * per interface with "moid", "CollectionTime" (Long[] of the sample times, in order) and, for
	 * each title, a Double[] of the matching comma-separated column expression of columns (in bits
	 * per second as the caller computes them), and "unit" (bps, Kbps, Mbps, Gbps) that fits the
	 * largest value. The samples are read from tableName, or when null from the tables that last
	 * for the period (raw samples, or the hourly/daily sums with summaryOnly); criteria, when
	 * given, is added to the WHERE clause. latestFirst orders the samples newest first.
	 */
	public List<Properties> getTrafficGraphProperties(List<Long> moids, String tableName, String criteria, String columns, String[] titles, long startTime, long endTime, boolean timeWindow, boolean summaryOnly, boolean latestFirst)
	{
		List<Properties> graphs = new ArrayList<Properties>();
		if (moids == null || moids.isEmpty())
		{
			return graphs;
		}
		List tables = tableName != null ? Collections.singletonList(tableName) : IntfDataTableHandler.getInstance().getTableList(IntfDataTableHandler.getInstance().selectLastingTableForReports(startTime, endTime, timeWindow, !summaryOnly), false);
		for (Long moid : moids)
		{
			List<Long> times = new ArrayList<Long>();
			List<List<Double>> values = new ArrayList<List<Double>>();
			for (int i = 0; i < titles.length; i++)
			{
				values.add(new ArrayList<Double>());
			}
			StringBuilder sql = new StringBuilder();
			for (Object table : tables)
			{
				sql.append(sql.length() > 0 ? " UNION ALL " : "").append("SELECT COLLECTIONTIME, ").append(columns).append(" FROM ").append(table).append(" WHERE ID = ? AND COLLECTIONTIME >= ? AND COLLECTIONTIME <= ? AND DELTATIME > 0");//No I18N
				if (criteria != null)
				{
					sql.append(" AND (").append(criteria).append(')');
				}
			}
			if (sql.length() > 0)
			{
				sql.append(" ORDER BY 1").append(latestFirst ? " DESC" : "");//No I18N
				try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement(sql.toString()))
				{
					int index = 1;
					for (int t = 0; t < tables.size(); t++)
					{
						ps.setLong(index++, moid);
						ps.setLong(index++, startTime);
						ps.setLong(index++, endTime);
					}
					try (ResultSet rs = ps.executeQuery())
					{
						while (rs.next())
						{
							times.add(rs.getLong(1));
							for (int i = 0; i < titles.length; i++)
							{
								double v = rs.getDouble(i + 2);
								values.get(i).add(rs.wasNull() ? 0.0 : v);
							}
						}
					}
				}
				catch (Exception e)
				{
					OpManagerLogger.printErr(2, "IntfTemplatesDBUtil :: traffic of interface " + moid + " not read", e);//No I18N
				}
			}
			Properties graph = new Properties();
			graph.put("moid", moid);//No I18N
			graph.put("CollectionTime", times.toArray(new Long[0]));//No I18N
			double max = 0;
			for (int i = 0; i < titles.length; i++)
			{
				graph.put(titles[i], values.get(i).toArray(new Double[0]));
				for (Double v : values.get(i))
				{
					max = Math.max(max, v);
				}
			}
			graph.put("unit", max >= 1e9 ? "Gbps" : max >= 1e6 ? "Mbps" : max >= 1e3 ? "Kbps" : "bps");//No I18N
			graphs.add(graph);
		}
		return graphs;
	}

	/**
	 * Stores the interface template the central server applied (an element whose attributes are the
	 * template's settings, "name" naming it; the user properties add settings of the request), in
	 * place of the settings the template had.
	 */
	public void applyInterfaceTemplateToProbe(org.w3c.dom.Element root, Properties prop) throws Exception
	{
		Properties settings = new Properties();
		org.w3c.dom.NamedNodeMap attrs = root.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++)
		{
			settings.setProperty(attrs.item(i).getNodeName(), attrs.item(i).getNodeValue());
		}
		if (prop != null)
		{
			for (String key : prop.stringPropertyNames())
			{
				settings.setProperty(key, prop.getProperty(key));
			}
		}
		String name = settings.getProperty("name");//No I18N
		if (name == null)
		{
			throw new IllegalArgumentException("Interface template without a name");//No I18N
		}
		try (Connection con = RelationalAPI.getInstance().getConnection())
		{
			try (PreparedStatement ps = con.prepareStatement("DELETE FROM InterfaceTemplateSettings WHERE TEMPLATENAME = ?"))//No I18N
			{
				ps.setString(1, name);
				ps.executeUpdate();
			}
			try (PreparedStatement ps = con.prepareStatement("INSERT INTO InterfaceTemplateSettings (TEMPLATENAME, PROPNAME, PROPVALUE) VALUES (?,?,?)"))//No I18N
			{
				for (String key : settings.stringPropertyNames())
				{
					ps.setString(1, name);
					ps.setString(2, key);
					ps.setString(3, settings.getProperty(key));
					ps.executeUpdate();
				}
			}
		}
	}
}
