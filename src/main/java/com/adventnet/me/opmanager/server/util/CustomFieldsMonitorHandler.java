package com.adventnet.me.opmanager.server.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.utils.OpManagerLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The cache of the monitors that each custom field is shown with (CustomFieldToGraph: custom
 * field id, monitor id).
 */
public class CustomFieldsMonitorHandler
{
	private static final CustomFieldsMonitorHandler INSTANCE = new CustomFieldsMonitorHandler();
	private final Map<Integer, List<Long>> monitorsOfField = new ConcurrentHashMap<Integer, List<Long>>();

	public static CustomFieldsMonitorHandler getInstance()
	{
		return INSTANCE;
	}

	/** Reads the cache; when reload is false an already read cache is kept. graphID limits the read to one monitor (null: all). */
	public void initMonitorToCustomFields(Boolean reload, Long graphID)
	{
		if (!Boolean.TRUE.equals(reload) && !monitorsOfField.isEmpty())
		{
			return;
		}
		String sql = "SELECT CUSTOMFIELDID, GRAPHID FROM CustomFieldToGraph" + (graphID == null ? "" : " WHERE GRAPHID = ?");//No I18N
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement(sql))
		{
			if (graphID != null)
			{
				ps.setLong(1, graphID);
				for (List<Long> graphs : monitorsOfField.values())
				{
					graphs.remove(graphID);
				}
			}
			else
			{
				monitorsOfField.clear();
			}
			try (ResultSet rs = ps.executeQuery())
			{
				while (rs.next())
				{
					List<Long> graphs = monitorsOfField.computeIfAbsent(rs.getInt(1), k -> new ArrayList<Long>());
					if (!graphs.contains(rs.getLong(2)))
					{
						graphs.add(rs.getLong(2));
					}
				}
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "CustomFieldsMonitorHandler :: cannot read the monitors of the custom fields", e);//No I18N
		}
	}

	/** Drops the custom field (deleted) from the cache. */
	public void removeMonCacheForCustField(int customFieldID)
	{
		monitorsOfField.remove(customFieldID);
	}
}
