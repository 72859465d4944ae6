package com.adventnet.me.opmanager.server.api;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.me.opmanager.server.util.UserUtil;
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

	private static List<Long> longs(String sql, long param)
	{
		List<Long> ids = new ArrayList<Long>();
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement(sql))
		{
			ps.setLong(1, param);
			try (ResultSet rs = ps.executeQuery())
			{
				while (rs.next())
				{
					ids.add(rs.getLong(1));
				}
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "UserApiUtil :: query failed for " + param, e);//No I18N
		}
		return ids;
	}

	/** The users the dashboard is shared with (DashboardUserMapping). */
	public List<Long> getDashboardAssociatedUserIDs(Long dashboardId)
	{
		return longs("SELECT USER_ID FROM DashboardUserMapping WHERE DASHBOARD_ID = ? ORDER BY USER_ID", dashboardId);//No I18N
	}

	/** The roles the dashboard is shared with (DashboardRoleMapping). */
	public List<Long> getDashboardAssociatedRoleIDs(Long dashboardId)
	{
		return longs("SELECT ROLE_ID FROM DashboardRoleMapping WHERE DASHBOARD_ID = ? ORDER BY ROLE_ID", dashboardId);//No I18N
	}

	/**
	 * Whether the user of the request may open the dashboard: administrators may open every one,
	 * others one shared with all users, with them, with one of their roles, or laid out by them.
	 */
	public boolean isUserAuthorizedForDashboard(Long dashboardId)
	{
		if (dashboardId == null)
		{
			return false;
		}
		if (UserUtil.getInstance().isAdminUser())
		{
			return true;
		}
		Long userId = APIUtil.getInstance().getUserId();
		if (userId == null)
		{
			return false;
		}
		String sql = "SELECT 1 FROM Dashboard WHERE Dashboard.DASHBOARDID = ? AND (Dashboard.ALL_USER_ACCESS = TRUE"//No I18N
				+ " OR EXISTS (SELECT 1 FROM DashboardUserMapping WHERE DashboardUserMapping.DASHBOARD_ID = Dashboard.DASHBOARDID AND DashboardUserMapping.USER_ID = ?)"//No I18N
				+ " OR EXISTS (SELECT 1 FROM DashboardRoleMapping INNER JOIN AaaAuthorizedRole ON AaaAuthorizedRole.ROLE_ID = DashboardRoleMapping.ROLE_ID INNER JOIN AaaAccount ON AaaAccount.ACCOUNT_ID = AaaAuthorizedRole.ACCOUNT_ID INNER JOIN AaaLogin ON AaaLogin.LOGIN_ID = AaaAccount.LOGIN_ID WHERE DashboardRoleMapping.DASHBOARD_ID = Dashboard.DASHBOARDID AND AaaLogin.USER_ID = ?)"//No I18N
				+ " OR EXISTS (SELECT 1 FROM DashboardProperties WHERE DashboardProperties.DASHBOARDID = Dashboard.DASHBOARDID AND DashboardProperties.USER_ID = ?))";//No I18N
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement(sql))
		{
			ps.setLong(1, dashboardId);
			ps.setLong(2, userId);
			ps.setLong(3, userId);
			ps.setLong(4, userId);
			try (ResultSet rs = ps.executeQuery())
			{
				return rs.next();
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "UserApiUtil :: cannot check the access of " + userId + " to dashboard " + dashboardId, e);//No I18N
			return false;
		}
	}

	/** The id of the dashboard of that name, null when there is none. */
	public Long getDashboardId(String dashboardName)
	{
		long id = APIDBUtil.getInstance().getDashboardId(dashboardName);
		return id < 0 ? null : Long.valueOf(id);
	}

	/** Whether the user of the request may open the dashboard (as isUserAuthorizedForDashboard). */
	public boolean isDashboardAccessibleForUser(Long dashboardId)
	{
		return isUserAuthorizedForDashboard(dashboardId);
	}

	/**
	 * Whether the user of the request may see the widget placed as the association: its widget
	 * type belongs to no module (WidgetType MODULE empty) or to one enabled for the user.
	 */
	public boolean isAuthorizedWidget(Long widgetAssocId)
	{
		if (widgetAssocId == null)
		{
			return false;
		}
		String sql = "SELECT WidgetType.MODULE FROM WidgetAssociation INNER JOIN Widget ON Widget.WIDGETID = WidgetAssociation.WIDGETID LEFT JOIN WidgetType ON WidgetType.TYPEID = Widget.TYPEID WHERE WidgetAssociation.ASSOCIATIONID = ?";//No I18N
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement(sql))
		{
			ps.setLong(1, widgetAssocId);
			try (ResultSet rs = ps.executeQuery())
			{
				if (!rs.next())
				{
					return false;
				}
				String module = rs.getString(1);
				return module == null || module.trim().isEmpty() || UserUtil.getInstance().isModuleEnabledForCurrentUser(module.trim());
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "UserApiUtil.isAuthorizedWidget :: cannot check widget " + widgetAssocId, e);//No I18N
			return false;
		}
	}
}
