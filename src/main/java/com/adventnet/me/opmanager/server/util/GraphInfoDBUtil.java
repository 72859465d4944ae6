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

	/** The id of the custom (user-made) monitor of that name; -1 when there is none. */
	public long doesGraphExistAndCustom(String graphName)
	{
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement("SELECT GRAPHID FROM GRAPHDETAILS WHERE GRAPHNAME = ? AND ISCUSTOM = TRUE"))//No I18N
		{
			ps.setString(1, graphName);
			try (ResultSet rs = ps.executeQuery())
			{
				return rs.next() ? rs.getLong(1) : -1;
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(2, "GraphInfoDBUtil.doesGraphExistAndCustom :: cannot read the monitor " + graphName, e);//No I18N
			return -1;
		}
	}

	/**
	 * Adds the monitor (name, displayName, description, yAxisText of graphProp) with the vendor's
	 * templates untouched; null when a monitor of that name exists already.
	 */
	public Long addSingleGraphInfoTemplate(Properties graphProp, Properties thresholdProps, Long vendorID, Boolean isCustom) throws Exception
	{
		String name = graphProp.getProperty("name");//No I18N
		if (doesGraphExist(name))
		{
			return null;
		}
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement("INSERT INTO GRAPHDETAILS (GRAPHNAME, DISPLAYNAME, DESCRIPTION, YAXISTEXT, ISCUSTOM) VALUES (?,?,?,?,?) RETURNING GRAPHID"))//No I18N
		{
			ps.setString(1, name);
			ps.setString(2, graphProp.getProperty("displayName", name));//No I18N
			ps.setString(3, graphProp.getProperty("description"));//No I18N
			ps.setString(4, graphProp.getProperty("yAxisText"));//No I18N
			ps.setBoolean(5, Boolean.TRUE.equals(isCustom));
			try (ResultSet rs = ps.executeQuery())
			{
				rs.next();
				return rs.getLong(1);
			}
		}
	}

	/** Changes the monitor of that name to the values of graphProp; its id, null when there is none. */
	public Long editSingleGraphInfo(Properties graphProp) throws Exception
	{
		String name = graphProp.getProperty("name");//No I18N
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement("UPDATE GRAPHDETAILS SET DISPLAYNAME = COALESCE(?, DISPLAYNAME), DESCRIPTION = COALESCE(?, DESCRIPTION), YAXISTEXT = COALESCE(?, YAXISTEXT) WHERE GRAPHNAME = ? RETURNING GRAPHID"))//No I18N
		{
			ps.setString(1, graphProp.getProperty("displayName"));//No I18N
			ps.setString(2, graphProp.getProperty("description"));//No I18N
			ps.setString(3, graphProp.getProperty("yAxisText"));//No I18N
			ps.setString(4, name);
			try (ResultSet rs = ps.executeQuery())
			{
				return rs.next() ? rs.getLong(1) : null;
			}
		}
	}

	/** Replaces the performance groups (PERFGROUP, PERFGROUPTOMONITOR rows) by those of the central server. */
	public void dumpPerfGroupDataInProbe(Object data) throws Exception
	{
		replaceRows(data);
	}

	/** Replaces the monitors of the custom fields (CustomFieldToGraph rows) by those of the central server. */
	public void syncCustomFieldsToGraphMap(Object data) throws Exception
	{
		replaceRows(data);
		CustomFieldsMonitorHandler.getInstance().initMonitorToCustomFields(Boolean.TRUE, null);
	}

	/** Stores the rows of the monitor association the central server made (the association rows sent). */
	public void handleMonitorAssociationForCentral(Object data, Properties props) throws Exception
	{
		if (data instanceof com.adventnet.persistence.DataObject && !((com.adventnet.persistence.DataObject) data).isEmpty())
		{
			com.adventnet.persistence.DataAccess.add((com.adventnet.persistence.DataObject) data);
		}
	}

	/**
	 * Moves the id sequences past the largest ids the central server uses, so rows made here do not
	 * take ids of rows the central server sends: user properties "TABLE.COLUMN" = largest id.
	 */
	public void processMaxIdsFromCentral(com.me.opmanager.extranet.remote.communication.fw.DataObject dataObject) throws Exception
	{
		Properties maxIds = dataObject.getUserProperties();
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement("SELECT setval(pg_get_serial_sequence(?, ?), GREATEST(?, (SELECT last_value FROM pg_sequences WHERE schemaname || '.' || sequencename = pg_get_serial_sequence(?, ?))))"))//No I18N
		{
			for (String key : maxIds.stringPropertyNames())
			{
				int dot = key.indexOf('.');
				if (dot < 0 || "Operation".equals(key))//No I18N
				{
					continue;
				}
				String table = key.substring(0, dot).toLowerCase();
				String column = key.substring(dot + 1).toLowerCase();
				ps.setString(1, table);
				ps.setString(2, column);
				ps.setLong(3, Long.parseLong(maxIds.getProperty(key)));
				ps.setString(4, table);
				ps.setString(5, column);
				ps.executeQuery().close();
			}
		}
	}

	private static void replaceRows(Object data) throws Exception
	{
		if (!(data instanceof com.adventnet.persistence.DataObject))
		{
			return;
		}
		com.adventnet.persistence.DataObject rows = (com.adventnet.persistence.DataObject) data;
		List<String> tables = new ArrayList<String>(rows.getTableNames());
		// the deletes and the adds in one transaction: rows that cannot be added leave the old ones in place
		com.adventnet.persistence.DataAccess.getTransactionManager().begin();
		try (Connection con = RelationalAPI.getInstance().getConnection())
		{
			for (int i = tables.size() - 1; i >= 0; i--)
			{
				if (!tables.get(i).matches("[A-Za-z0-9_]+"))//No I18N
				{
					throw new IllegalArgumentException("Not a table name: " + tables.get(i));//No I18N
				}
				try (PreparedStatement ps = con.prepareStatement("DELETE FROM " + tables.get(i)))//No I18N
				{
					ps.executeUpdate();
				}
			}
			if (!rows.isEmpty())
			{
				com.adventnet.persistence.DataAccess.add(rows);
			}
		}
		catch (Exception e)
		{
			com.adventnet.persistence.DataAccess.getTransactionManager().rollback();
			throw e;
		}
		com.adventnet.persistence.DataAccess.getTransactionManager().commit();
	}
}
