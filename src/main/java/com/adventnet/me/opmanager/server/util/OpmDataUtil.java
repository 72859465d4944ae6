package com.adventnet.me.opmanager.server.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.utils.OpManagerLogger;

/**
 * Data of the monitors (graphs) and their polls used when alarm messages are made: the
 * monitor's details, the thresholds of a poll per instance, and the filling of the message
 * templates ($MONITOR, $CURRENTVALUE, ...).
 */
public class OpmDataUtil
{
	private static final OpmDataUtil INSTANCE = new OpmDataUtil();

	private OpmDataUtil()
	{
	}

	public static OpmDataUtil getInstance()
	{
		return INSTANCE;
	}

	/**
	 * Every match of the regular expression in the text replaced (the replacement as in
	 * String.replaceAll, so the caller escapes its $ and \); null text stays null.
	 */
	public String findAndReplaceAll(String text, String regex, String replacement)
	{
		if (text == null || regex == null)
		{
			return text;
		}
		return text.replaceAll(regex, replacement == null ? "" : replacement);
	}

	/**
	 * The monitor's row of GRAPHDETAILS (by its name) as properties, one per column that has a
	 * value, keyed by the column name in upper case; empty when there is no such monitor.
	 */
	public Properties getBasicGraphDetails(String graphName)
	{
		Properties props = new Properties();
		if (graphName == null)
		{
			return props;
		}
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement("SELECT * FROM GRAPHDETAILS WHERE GRAPHNAME = ?"))//No I18N
		{
			ps.setString(1, graphName);
			try (ResultSet rs = ps.executeQuery())
			{
				if (rs.next())
				{
					ResultSetMetaData md = rs.getMetaData();
					for (int i = 1; i <= md.getColumnCount(); i++)
					{
						Object v = rs.getObject(i);
						if (v != null)
						{
							props.setProperty(md.getColumnLabel(i).toUpperCase(), v.toString());
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(2, "OpmDataUtil.getBasicGraphDetails :: cannot read the monitor " + graphName, e);//No I18N
		}
		return props;
	}

	/**
	 * The thresholds of the poll by instance: each instance of the poll (PolledData) with the
	 * names of its thresholds (its THRESHOLDLIST, names joined by ','). Null when the poll has
	 * none.
	 */
	public Hashtable getPoll2ThresholdMap(long pollID)
	{
		Hashtable<String, Vector<String>> map = new Hashtable<String, Vector<String>>();
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement("SELECT INSTANCE, THRESHOLDLIST FROM PolledData WHERE ID = ?"))//No I18N
		{
			ps.setLong(1, pollID);
			try (ResultSet rs = ps.executeQuery())
			{
				while (rs.next())
				{
					String list = rs.getString(2);
					if (list == null || list.trim().isEmpty())
					{
						continue;
					}
					String instance = rs.getString(1) == null ? "" : rs.getString(1);
					Vector<String> names = map.computeIfAbsent(instance, k -> new Vector<String>());
					for (String name : list.split(","))
					{
						if (!name.trim().isEmpty() && !names.contains(name.trim()))
						{
							names.add(name.trim());
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(2, "OpmDataUtil.getPoll2ThresholdMap :: cannot read the thresholds of poll " + pollID, e);//No I18N
		}
		return map.isEmpty() ? null : map;
	}
}
