package com.adventnet.me.opmanager.server.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.utils.OpManagerLogger;

/**
 * The monitors (graphs) defined on the server (GRAPHDETAILS) and their performance groups
 * (PERFGROUP, PERFGROUPTOMONITOR).
 */
public class GraphInfoDBUtil
{
	private static final GraphInfoDBUtil INSTANCE = new GraphInfoDBUtil();

	private GraphInfoDBUtil()
	{
	}

	public static GraphInfoDBUtil getInstance()
	{
		return INSTANCE;
	}

	/** The ids of the monitors of the names, by name, in the order given; unknown names are left out. */
	public Map<String, Long> getGraphIds(String[] graphNames)
	{
		Map<String, Long> ids = new LinkedHashMap<String, Long>();
		if (graphNames == null || graphNames.length == 0)
		{
			return ids;
		}
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement("SELECT GRAPHID FROM GRAPHDETAILS WHERE GRAPHNAME = ?"))//No I18N
		{
			for (String name : graphNames)
			{
				ps.setString(1, name);
				try (ResultSet rs = ps.executeQuery())
				{
					if (rs.next())
					{
						ids.put(name, rs.getLong(1));
					}
				}
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(2, "GraphInfoDBUtil.getGraphIds :: cannot read the monitor ids", e);//No I18N
		}
		return ids;
	}

	/** Whether a monitor of that name is defined. */
	public boolean doesGraphExist(String graphName)
	{
		return !getGraphIds(new String[] {graphName}).isEmpty();
	}

	/** The monitors of the names (GRAPHID, GRAPHNAME, DISPLAYNAME: the name, YAXISTEXT), in the order of their ids. */
	public List<Properties> getGraphDetails(String[] graphNames)
	{
		List<Properties> details = new ArrayList<Properties>();
		if (graphNames == null || graphNames.length == 0)
		{
			return details;
		}
		StringBuilder sql = new StringBuilder("SELECT GRAPHID, GRAPHNAME, YAXISTEXT FROM GRAPHDETAILS WHERE GRAPHNAME IN (");//No I18N
		for (int i = 0; i < graphNames.length; i++)
		{
			sql.append(i == 0 ? "?" : ", ?");//No I18N
		}
		sql.append(") ORDER BY GRAPHID");//No I18N
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement(sql.toString()))
		{
			for (int i = 0; i < graphNames.length; i++)
			{
				ps.setString(i + 1, graphNames[i]);
			}
			try (ResultSet rs = ps.executeQuery())
			{
				while (rs.next())
				{
					Properties p = new Properties();
					p.put("GRAPHID", rs.getLong(1));//No I18N
					p.put(GraphConstants.GRAPHNAME, rs.getString(2));
					p.put(GraphConstants.DISPLAYNAME, rs.getString(2));
					if (rs.getString(3) != null)
					{
						p.put(GraphConstants.YAXISTEXT, rs.getString(3));
					}
					details.add(p);
				}
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(2, "GraphInfoDBUtil.getGraphDetails :: cannot read the monitors", e);//No I18N
		}
		return details;
	}

	/** The names of all performance groups, by id (as text). */
	public Map<String, String> getAllPerfGroups()
	{
		return getPerfGroupIdVsNames(null);
	}

	/** The names of the performance groups of those ids (text), by id; all groups when ids is null. */
	public Map<String, String> getPerfGroupIdVsNames(List perfGroupIds)
	{
		Map<String, String> names = new LinkedHashMap<String, String>();
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement("SELECT PERFGROUPID, PERFGROUPNAME FROM PERFGROUP ORDER BY PERFGROUPID"); ResultSet rs = ps.executeQuery())//No I18N
		{
			while (rs.next())
			{
				String id = String.valueOf(rs.getLong(1));
				if (perfGroupIds == null || perfGroupIds.contains(id))
				{
					names.put(id, rs.getString(2));
				}
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(2, "GraphInfoDBUtil :: cannot read the performance groups", e);//No I18N
		}
		return names;
	}

	/** The names of the monitors of each performance group of those ids (text), by id. */
	public Map<String, List<String>> getPolicyNamesForPerfGroupsIds(List perfGroupIds)
	{
		Map<String, List<String>> monitors = new LinkedHashMap<String, List<String>>();
		if (perfGroupIds == null || perfGroupIds.isEmpty())
		{
			return monitors;
		}
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement("SELECT GRAPHDETAILS.GRAPHNAME FROM PERFGROUPTOMONITOR INNER JOIN GRAPHDETAILS ON PERFGROUPTOMONITOR.GRAPHID = GRAPHDETAILS.GRAPHID WHERE PERFGROUPTOMONITOR.PERFGROUPID = ? ORDER BY GRAPHDETAILS.GRAPHID"))//No I18N
		{
			for (Object id : perfGroupIds)
			{
				List<String> names = new ArrayList<String>();
				ps.setLong(1, Long.parseLong(String.valueOf(id).trim()));
				try (ResultSet rs = ps.executeQuery())
				{
					while (rs.next())
					{
						names.add(rs.getString(1));
					}
				}
				monitors.put(String.valueOf(id), names);
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(2, "GraphInfoDBUtil :: cannot read the monitors of the performance groups " + perfGroupIds, e);//No I18N
		}
		return monitors;
	}
}
