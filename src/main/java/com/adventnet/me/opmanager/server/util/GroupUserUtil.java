package com.adventnet.me.opmanager.server.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.me.opmanager.utils.OpManagerLogger;

/**
 * The logical groups given to users whose scope is restricted to device or interface groups
 * (UserToLogicalGroup: LOGIN_ID, GROUPID; LOGICALGROUP: GROUPID, NAME, GROUPTYPE). The groups of
 * each login are cached and read again when groups change.
 */
public class GroupUserUtil
{
	private static final GroupUserUtil INSTANCE = new GroupUserUtil();

	/** Login id to its groups, group id to group type (DEVICE or INTERFACE). */
	private final Map<Long, Map<Long, String>> loginGroups = new ConcurrentHashMap<Long, Map<Long, String>>();

	private GroupUserUtil()
	{
	}

	public static GroupUserUtil getInstance()
	{
		return INSTANCE;
	}

	private Map<Long, String> groupsOf(Long loginId)
	{
		if (loginId == null)
		{
			return new HashMap<Long, String>();
		}
		Map<Long, String> groups = loginGroups.get(loginId);
		if (groups == null)
		{
			groups = new ConcurrentHashMap<Long, String>();
			try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement("SELECT LOGICALGROUP.GROUPID, LOGICALGROUP.GROUPTYPE FROM UserToLogicalGroup INNER JOIN LOGICALGROUP ON LOGICALGROUP.GROUPID=UserToLogicalGroup.GROUPID WHERE UserToLogicalGroup.LOGIN_ID = ?"))//No I18N
			{
				ps.setLong(1, loginId.longValue());
				try (ResultSet rs = ps.executeQuery())
				{
					while (rs.next())
					{
						groups.put(rs.getLong(1), rs.getString(2) == null ? "" : rs.getString(2).toUpperCase());
					}
				}
			}
			catch (Exception e)
			{
				OpManagerLogger.printErr(1, "GroupUserUtil :: cannot read the groups of login " + loginId, e);//No I18N
				return groups;
			}
			loginGroups.put(loginId, groups);
		}
		return groups;
	}

	/** The groups of that type (device or interface) given to the login. */
	public List<Long> getAuthorisedGroupIDs(Long loginId, String groupType)
	{
		List<Long> ids = new ArrayList<Long>();
		for (Map.Entry<Long, String> e : groupsOf(loginId).entrySet())
		{
			if (groupType == null || e.getValue().equalsIgnoreCase(groupType))
			{
				ids.add(e.getKey());
			}
		}
		return ids;
	}

	/** The groups of that type given to the user, comma separated; -1 when there is none. */
	public String getAuthorizedGroupIdsForUser(Long userId, String groupType)
	{
		List<Long> ids = getAuthorisedGroupIDs(UserUtil.getInstance().getLoginIdFromUserId(userId), groupType);
		if (ids.isEmpty())
		{
			return "-1";
		}
		StringBuilder sb = new StringBuilder();
		for (Long id : ids)
		{
			if (sb.length() > 0)
			{
				sb.append(',');
			}
			sb.append(id.longValue());
		}
		return sb.toString();
	}

	public boolean isAuthorisedLogicalGroup(Long loginId, Long groupId, String groupType)
	{
		return getAuthorisedGroupIDs(loginId, groupType).contains(groupId);
	}

	/** A join that keeps the rows whose column is the MOID of a device of the request user's groups. */
	public String getQueryFilterForDevGroupUser(String moIdColumn)
	{
		Long loginId = APIUtil.getInstance().getLoginId();
		return getQueryFilterForDevGroupUser(moIdColumn, loginId == null ? -1L : loginId.longValue());
	}

	/** The same join for the groups of the login. */
	public String getQueryFilterForDevGroupUser(String moIdColumn, long loginId)
	{
		return " INNER JOIN (SELECT DISTINCT LOGICALGROUPTODEVICE.MOID FROM LOGICALGROUPTODEVICE INNER JOIN UserToLogicalGroup ON UserToLogicalGroup.GROUPID=LOGICALGROUPTODEVICE.GROUPID WHERE UserToLogicalGroup.LOGIN_ID=" + loginId + ") DEVGROUPFILTER ON " + moIdColumn + "=DEVGROUPFILTER.MOID ";//No I18N
	}

	/** Whether the user of the request is restricted to interface groups. */
	public boolean isIntfGroupUser()
	{
		return UserUtil.getInstance().isIntfGroupUser(APIUtil.getInstance().getUserId());
	}

	/** The login of the request user when the user is restricted to interface groups, else null. */
	public Long getIntfGroupUserLoginID()
	{
		return isIntfGroupUser() ? APIUtil.getInstance().getLoginId() : null;
	}

	/**
	 * The devices (MOID to display name, by name) whose interfaces are in the interface groups of
	 * the login: with snmpAlone "true" only SNMP devices, with needProbeName "true" each name
	 * followed by the probe that monitors the device, "name (probe)".
	 */
	public Map<Long, String> getAuthorisedParentDevices(Long loginId, java.util.Properties customProps)
	{
		boolean snmpAlone = customProps != null && "true".equals(customProps.getProperty("snmpAlone"));//No I18N
		boolean needProbeName = customProps != null && "true".equals(customProps.getProperty("needProbeName"));//No I18N
		String sql = "SELECT DISTINCT dev.MOID, dev.DISPLAYNAME, dev.PROBEID FROM ManagedObject dev INNER JOIN SnmpInterface ON SnmpInterface.PARENTNODE=dev.NAME INNER JOIN ManagedObject intf ON intf.NAME=SnmpInterface.NAME INNER JOIN LOGICALGROUPTOINTERFACE ON LOGICALGROUPTOINTERFACE.MOID=intf.MOID INNER JOIN UserToLogicalGroup ON UserToLogicalGroup.GROUPID=LOGICALGROUPTOINTERFACE.GROUPID"//No I18N
				+ (snmpAlone ? " INNER JOIN OpManagerObject ON OpManagerObject.NAME=dev.NAME AND OpManagerObject.ISSNMP = TRUE" : "") + " WHERE UserToLogicalGroup.LOGIN_ID = ? ORDER BY dev.DISPLAYNAME";//No I18N
		Map<Long, String> devices = new java.util.LinkedHashMap<Long, String>();
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement(sql))
		{
			ps.setObject(1, loginId);
			try (ResultSet rs = ps.executeQuery())
			{
				while (rs.next())
				{
					String name = rs.getString(2);
					String probe = needProbeName && rs.getObject(3) != null ? com.me.opmanager.itomee.OpmeeHandler.getInstance().getProbeName(rs.getString(3)) : null;
					devices.put(rs.getLong(1), probe == null ? name : name + " (" + probe + ")");//No I18N
				}
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "GroupUserUtil.getAuthorisedParentDevices :: failed for login " + loginId, e);//No I18N
		}
		return devices;
	}

	/** Whether the group of that name and type is given to the login. */
	public boolean isAuthorisedGroupsForUser(Long loginId, String groupName, String groupType)
	{
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement("SELECT GROUPID FROM LOGICALGROUP WHERE NAME = ?"))//No I18N
		{
			ps.setString(1, groupName);
			try (ResultSet rs = ps.executeQuery())
			{
				return rs.next() && isAuthorisedLogicalGroup(loginId, Long.valueOf(rs.getLong(1)), groupType);
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "GroupUserUtil.isAuthorisedGroupsForUser :: failed for " + groupName, e);//No I18N
			return false;
		}
	}

	private boolean allInterfacesAuthorised(Long loginId, String column, List<Object> values)
	{
		String sql = "SELECT COUNT(DISTINCT ManagedObject.MOID) FROM ManagedObject INNER JOIN LOGICALGROUPTOINTERFACE ON LOGICALGROUPTOINTERFACE.MOID=ManagedObject.MOID INNER JOIN UserToLogicalGroup ON UserToLogicalGroup.GROUPID=LOGICALGROUPTOINTERFACE.GROUPID WHERE UserToLogicalGroup.LOGIN_ID = ? AND ManagedObject." + column + " = ?";//No I18N
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement(sql))
		{
			for (Object v : values)
			{
				ps.setObject(1, loginId);
				ps.setObject(2, v);
				try (ResultSet rs = ps.executeQuery())
				{
					if (!rs.next() || rs.getLong(1) == 0)
					{
						return false;
					}
				}
			}
			return true;
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "GroupUserUtil :: interface check failed for " + values, e);//No I18N
			return false;
		}
	}

	/** Whether every one of the comma separated interfaces is in a group of the login. */
	public boolean isAuthorisedIntfs(Long loginId, String interfaceNames)
	{
		List<Object> names = new ArrayList<Object>();
		for (String n : interfaceNames.split(","))
		{
			names.add(n.trim());
		}
		return allInterfacesAuthorised(loginId, "NAME", names);//No I18N
	}

	/** Whether every one of the comma separated interface MOIDs is in a group of the login. */
	public boolean isAuthorisedIntfMOIDList(Long loginId, String moIds)
	{
		List<Object> ids = new ArrayList<Object>();
		for (String n : moIds.split(","))
		{
			ids.add(Long.valueOf(n.trim()));
		}
		return allInterfacesAuthorised(loginId, "MOID", ids);//No I18N
	}

	/** The groups of the logins are read again on next use. */
	public void reloadUserGroupsCache()
	{
		loginGroups.clear();
	}

	/** A deleted group is no longer given to anybody. */
	public void removeGroupFromCache(Long groupId)
	{
		for (Map<Long, String> groups : loginGroups.values())
		{
			groups.remove(groupId);
		}
	}

	/** Drops the interfaces (MOIDs) from every widget that shows them (WidgetMOIDDetails). */
	public void removeWidgetIntfs(List moIds)
	{
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement("DELETE FROM WidgetMOIDDetails WHERE MOID = ?"))//No I18N
		{
			for (Object moId : moIds)
			{
				ps.setLong(1, Long.parseLong(String.valueOf(moId)));
				ps.executeUpdate();
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "GroupUserUtil :: cannot drop the interfaces " + moIds + " from the widgets", e);//No I18N
		}
	}
}
