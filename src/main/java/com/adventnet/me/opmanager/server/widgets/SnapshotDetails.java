package com.adventnet.me.opmanager.server.widgets;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.utils.OpManagerLogger;

/**
 * A snapshot page: the page (Snapshot) with the widgets placed on it (SnapshotAssociation), each
 * shown or hidden and loaded on demand as the user set it (CustomSnapAssociation, which wins over
 * the defaults of SnapshotAssociation).
 */
public class SnapshotDetails
{
	public long snapshotID = -1;
	public String snapshotName;
	public String snapshotDescription;
	public int maxColumns = 2;
	public int yScale = 1;
	public boolean timeSelectionNeeded;
	/** The widgets in page order: one map of assoID, widgetName, displayName, tab, row, column, ondemand, enable each. */
	public List<Map<String, Object>> widgetList = new ArrayList<Map<String, Object>>();
	/** The tabs of the page in the order their first widget comes. */
	public List<String> tabs = new ArrayList<String>();

	public String getSnapshotIDStr()
	{
		return String.valueOf(snapshotID);
	}

	/**
	 * The snapshot page of the name with its widgets; only the named widget when widgetName is
	 * given. Null when no page has the name.
	 */
	public static SnapshotDetails constructSnapshotDetails(String snapshotName, String widgetName)
	{
		if (snapshotName == null)
		{
			return null;
		}
		try (Connection con = RelationalAPI.getInstance().getConnection())
		{
			SnapshotDetails details = null;
			try (PreparedStatement ps = con.prepareStatement("SELECT SNAPSHOTID, SNAPSHOTNAME, DESCRIPTION, MAXCOLUMNS, YSCALE, TIMESELECTIONNEEDED FROM Snapshot WHERE SNAPSHOTNAME = ?"))//No I18N
			{
				ps.setString(1, snapshotName);
				try (ResultSet rs = ps.executeQuery())
				{
					if (rs.next())
					{
						details = new SnapshotDetails();
						details.snapshotID = rs.getLong(1);
						details.snapshotName = rs.getString(2);
						details.snapshotDescription = rs.getString(3) == null ? "" : rs.getString(3);
						details.maxColumns = rs.getInt(4);
						details.yScale = rs.getInt(5);
						details.timeSelectionNeeded = rs.getBoolean(6);
					}
				}
			}
			if (details == null)
			{
				return null;
			}
			details.widgetList = readWidgets(con, details.snapshotID, widgetName);
			for (Map<String, Object> widget : details.widgetList)
			{
				String tab = (String) widget.get("tab");//No I18N
				if (tab != null && !details.tabs.contains(tab))
				{
					details.tabs.add(tab);
				}
			}
			return details;
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "SnapshotDetails.constructSnapshotDetails :: cannot read the snapshot " + snapshotName, e);//No I18N
			return null;
		}
	}

	/** The widgets of the snapshot page of the name (empty when there is no such page). */
	public static List<Map<String, Object>> getSnapDetailsList(String snapshotName)
	{
		SnapshotDetails details = constructSnapshotDetails(snapshotName, null);
		return details == null ? new ArrayList<Map<String, Object>>() : details.widgetList;
	}

	private static List<Map<String, Object>> readWidgets(Connection con, long snapshotID, String widgetName) throws Exception
	{
		String sql = "SELECT sa.ASSOCIATIONID, sa.WIDGETNAME, sa.DISPLAYNAME, sa.TABNAME, sa.ROWINDEX, sa.COLUMNINDEX, COALESCE(csa.ONDEMAND, sa.ONDEMAND), COALESCE(csa.ENABLED, sa.ENABLED)"//No I18N
				+ " FROM SnapshotAssociation sa LEFT JOIN CustomSnapAssociation csa ON csa.ASSOCIATIONID = sa.ASSOCIATIONID WHERE sa.SNAPSHOTID = ?"//No I18N
				+ (widgetName != null ? " AND sa.WIDGETNAME = ?" : "") + " ORDER BY sa.ROWINDEX, sa.COLUMNINDEX, sa.ASSOCIATIONID";//No I18N
		List<Map<String, Object>> widgets = new ArrayList<Map<String, Object>>();
		try (PreparedStatement ps = con.prepareStatement(sql))
		{
			ps.setLong(1, snapshotID);
			if (widgetName != null)
			{
				ps.setString(2, widgetName);
			}
			try (ResultSet rs = ps.executeQuery())
			{
				while (rs.next())
				{
					Map<String, Object> widget = new HashMap<String, Object>();
					widget.put("assoID", rs.getLong(1));//No I18N
					widget.put("widgetName", rs.getString(2));//No I18N
					widget.put("displayName", rs.getString(3) == null ? rs.getString(2) : rs.getString(3));//No I18N
					widget.put("tab", rs.getString(4));//No I18N
					widget.put("row", rs.getInt(5));//No I18N
					widget.put("column", rs.getInt(6));//No I18N
					widget.put("ondemand", rs.getBoolean(7));//No I18N
					widget.put("enable", rs.getBoolean(8));//No I18N
					widgets.add(widget);
				}
			}
		}
		return widgets;
	}
}
