package com.adventnet.me.opmanager.server.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.LinkedHashMap;
import java.util.Map;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.utils.OpManagerLogger;

/**
 * The monitors (graphs) defined on the server (GRAPHDETAILS).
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
}
