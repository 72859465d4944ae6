package com.calvodex.opmanager.server.rca;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.util.NmsUtil;

/**
 * The saved root-cause analyses (RCAProfile: name, description, the analysed monitors and period
 * as JSON in RCADATA, status, the group or alarm it was made for), the users' favourites
 * (RCAFavourite) and the notes written on them (RCANotes).
 */
public class RCADBUtil
{
	/** The statuses an analysis may have. */
	static final List<String> STATUSES = java.util.Arrays.asList("Open", "InProgress", "Resolved", "Closed");//No I18N

	static List<Map<String, Object>> query(String sql, Object... params)
	{
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement(sql))
		{
			for (int i = 0; i < params.length; i++)
			{
				ps.setObject(i + 1, params[i]);
			}
			try (ResultSet rs = ps.executeQuery())
			{
				ResultSetMetaData md = rs.getMetaData();
				while (rs.next())
				{
					Map<String, Object> row = new LinkedHashMap<String, Object>();
					for (int i = 1; i <= md.getColumnCount(); i++)
					{
						row.put(md.getColumnLabel(i).toUpperCase(), rs.getObject(i));
					}
					rows.add(row);
				}
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "RCADBUtil :: query failed: " + sql, e);//No I18N
			throw new RuntimeException(e);
		}
		return rows;
	}

	static int update(String sql, Object... params) throws Exception
	{
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement(sql))
		{
			for (int i = 0; i < params.length; i++)
			{
				ps.setObject(i + 1, params[i]);
			}
			return ps.executeUpdate();
		}
	}

	static Map result(boolean success, String message)
	{
		Map map = new LinkedHashMap();
		map.put("status", success ? "success" : "failure");//No I18N
		map.put("message", message);//No I18N
		return map;
	}

	private static Map profile(Map<String, Object> row, Long userId)
	{
		Map rca = new LinkedHashMap();
		rca.put("rcaId", row.get("RCAID"));//No I18N
		rca.put("rcaName", row.get("RCANAME"));//No I18N
		rca.put("description", row.get("DESCRIPTION"));//No I18N
		rca.put("status", row.get("STATUS"));//No I18N
		rca.put("groupId", row.get("GROUPID"));//No I18N
		rca.put("entity", row.get("ENTITY"));//No I18N
		rca.put("createdBy", row.get("CREATEDBY"));//No I18N
		rca.put("createdTime", row.get("CREATEDTIME"));//No I18N
		rca.put("modifiedTime", row.get("MODIFIEDTIME"));//No I18N
		if (userId != null)
		{
			rca.put("isFavourite", !query("SELECT 1 FROM RCAFavourite WHERE RCAID = ? AND USER_ID = ?", row.get("RCAID"), userId).isEmpty());//No I18N
		}
		return rca;
	}

	/** The saved analysis of that id with its RCADATA, null when there is none. */
	Map<String, Object> getRCA(long rcaId)
	{
		List<Map<String, Object>> rows = query("SELECT * FROM RCAProfile WHERE RCAID = ?", rcaId);//No I18N
		return rows.isEmpty() ? null : rows.get(0);
	}

	/**
	 * The saved analyses (favourites of the user first, then newest first), each with whether the
	 * user marked it; on an MSP central only those of the customer when one is chosen.
	 */
	public List listAllRCA(Long userId, String customerId)
	{
		List list = new ArrayList();
		String sql = "SELECT p.* FROM RCAProfile p LEFT JOIN RCAFavourite f ON f.RCAID = p.RCAID AND f.USER_ID = ?";//No I18N
		List<Object> params = new ArrayList<Object>();
		params.add(userId == null ? Long.valueOf(-1L) : userId);
		if (NmsUtil.isMSPCentral && customerId != null && customerId.trim().matches("\\d+"))
		{
			sql += " WHERE p.CUSTOMERID = ?";//No I18N
			params.add(Long.valueOf(customerId.trim()));
		}
		sql += " ORDER BY CASE WHEN f.RCAID IS NULL THEN 1 ELSE 0 END, p.MODIFIEDTIME DESC, p.RCAID DESC";//No I18N
		for (Map<String, Object> row : query(sql, params.toArray()))
		{
			list.add(profile(row, userId));
		}
		return list;
	}

	public Map markRCAAsFav(long rcaId, long userId)
	{
		try
		{
			if (getRCA(rcaId) == null)
			{
				return result(false, NmsUtil.GetString("webclient.rca.notexist"));//No I18N
			}
			update("INSERT INTO RCAFavourite (RCAID, USER_ID) SELECT ?, ? WHERE NOT EXISTS (SELECT 1 FROM RCAFavourite WHERE RCAID = ? AND USER_ID = ?)", rcaId, userId, rcaId, userId);//No I18N
			return result(true, NmsUtil.GetString("webclient.rca.favourite.marked"));//No I18N
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "RCADBUtil.markRCAAsFav :: failed for " + rcaId, e);//No I18N
			return result(false, NmsUtil.GetString("webclient.general.unknownerror"));//No I18N
		}
	}

	public Map unMarkRCAAsFav(long rcaId, long userId)
	{
		try
		{
			update("DELETE FROM RCAFavourite WHERE RCAID = ? AND USER_ID = ?", rcaId, userId);//No I18N
			return result(true, NmsUtil.GetString("webclient.rca.favourite.unmarked"));//No I18N
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "RCADBUtil.unMarkRCAAsFav :: failed for " + rcaId, e);//No I18N
			return result(false, NmsUtil.GetString("webclient.general.unknownerror"));//No I18N
		}
	}

	/** Removes the analysis with its favourites and notes. */
	public Map deleteRCA(long rcaId)
	{
		try
		{
			update("DELETE FROM RCAFavourite WHERE RCAID = ?", rcaId);//No I18N
			update("DELETE FROM RCANotes WHERE RCAID = ?", rcaId);//No I18N
			boolean done = update("DELETE FROM RCAProfile WHERE RCAID = ?", rcaId) == 1;//No I18N
			return result(done, NmsUtil.GetString(done ? "webclient.rca.delete.success" : "webclient.rca.notexist"));//No I18N
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "RCADBUtil.deleteRCA :: failed for " + rcaId, e);//No I18N
			return result(false, NmsUtil.GetString("webclient.general.unknownerror"));//No I18N
		}
	}

	/** The analyses made for the logical group. */
	public List getGroupAssociatedRCA(long groupId)
	{
		List list = new ArrayList();
		for (Map<String, Object> row : query("SELECT * FROM RCAProfile WHERE GROUPID = ? ORDER BY MODIFIEDTIME DESC, RCAID DESC", groupId))//No I18N
		{
			list.add(profile(row, null));
		}
		return list;
	}

	/** The latest analysis made for the alarm, null when there is none. */
	public Map getAlarmAssociatedRCA(String entity)
	{
		List<Map<String, Object>> rows = query("SELECT * FROM RCAProfile WHERE ENTITY = ? ORDER BY MODIFIEDTIME DESC, RCAID DESC", entity);//No I18N
		return rows.isEmpty() ? null : profile(rows.get(0), null);
	}

	public Map deleteRCANotes(long notesId, long rcaId)
	{
		try
		{
			boolean done = update("DELETE FROM RCANotes WHERE NOTESID = ? AND RCAID = ?", notesId, rcaId) == 1;//No I18N
			return result(done, NmsUtil.GetString(done ? "webclient.alarm.notes.delete.success" : "webclient.alarm.notes.delete.failure"));//No I18N
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "RCADBUtil.deleteRCANotes :: failed for " + notesId, e);//No I18N
			return result(false, NmsUtil.GetString("webclient.alarm.notes.delete.failure"));//No I18N
		}
	}

	/** The notes of the analysis, oldest first: notesId, notes, who, modTime. */
	public List getNotes(long rcaId)
	{
		List list = new ArrayList();
		for (Map<String, Object> row : query("SELECT NOTESID, NOTES, WHO, MODTIME FROM RCANotes WHERE RCAID = ? ORDER BY MODTIME, NOTESID", rcaId))//No I18N
		{
			Map note = new LinkedHashMap();
			note.put("notesId", row.get("NOTESID"));//No I18N
			note.put("notes", row.get("NOTES"));//No I18N
			note.put("who", row.get("WHO"));//No I18N
			note.put("modTime", row.get("MODTIME"));//No I18N
			list.add(note);
		}
		return list;
	}

	/** Sets the status of the analysis: Open, InProgress, Resolved or Closed. */
	public Map changeRCAStatus(long rcaId, String status)
	{
		if (!STATUSES.contains(status))
		{
			return result(false, NmsUtil.GetString("webclient.api.parameterinvalidvalue"));//No I18N
		}
		try
		{
			boolean done = update("UPDATE RCAProfile SET STATUS = ?, MODIFIEDTIME = ? WHERE RCAID = ?", status, System.currentTimeMillis(), rcaId) == 1;//No I18N
			return result(done, NmsUtil.GetString(done ? "webclient.rca.status.success" : "webclient.rca.notexist"));//No I18N
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "RCADBUtil.changeRCAStatus :: failed for " + rcaId, e);//No I18N
			return result(false, NmsUtil.GetString("webclient.general.unknownerror"));//No I18N
		}
	}
}
