package com.adventnet.me.opmanager.server.api;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.me.opmanager.utils.OpManagerLogger;

/**
 * The dashboards of the users: the dashboard a widget is placed on (DashboardPosition,
 * DashboardProperties), the user who owns a dashboard (the first to lay it out), and whether
 * custom HTML widgets may be shown to every user.
 */
public class UserApiUtil
{
	private static final UserApiUtil INSTANCE = new UserApiUtil();

	private UserApiUtil()
	{
	}

	public static UserApiUtil getInstance()
	{
		return INSTANCE;
	}

	private static long firstLong(String sql, long param)
	{
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement(sql))
		{
			ps.setLong(1, param);
			try (ResultSet rs = ps.executeQuery())
			{
				return rs.next() ? rs.getLong(1) : -1L;
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "UserApiUtil :: query failed for " + param, e);//No I18N
			return -1L;
		}
	}

	/** The dashboard the widget is placed on, -1 when it is on none. */
	public long getAssociatedDashboardId(long widgetAssocId)
	{
		return firstLong("SELECT DashboardProperties.DASHBOARDID FROM DashboardPosition INNER JOIN DashboardProperties ON DashboardProperties.DASH_PROP_ID=DashboardPosition.DASH_PROP_ID WHERE DashboardPosition.ASSOCIATIONID = ? ORDER BY DashboardProperties.DASH_PROP_ID", widgetAssocId);//No I18N
	}

	/** The owner of the dashboard: the user who laid it out first; -1 when nobody has. */
	public Long getDashboardOwnerId(long dashboardId)
	{
		return firstLong("SELECT USER_ID FROM DashboardProperties WHERE DASHBOARDID = ? ORDER BY DASH_PROP_ID", dashboardId);//No I18N
	}

	/** Whether custom HTML widgets are shown to every user (setting CUSTOM_HTML_FOR_ALL_USERS). */
	public boolean isCustomHTMLEnabledForAllUsers()
	{
		return "true".equalsIgnoreCase(String.valueOf(OpManagerServerUtil.systemSettingsProps.get("CUSTOM_HTML_FOR_ALL_USERS")));//No I18N
	}
}
