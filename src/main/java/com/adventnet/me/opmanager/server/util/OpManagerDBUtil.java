package com.adventnet.me.opmanager.server.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.utils.OpManagerLogger;

/**
 * Plain reads of the topology tables (ManagedObject, OpManagerObject, TopoObject, Alert,
 * PolledData) and the business-view scope of users, all through prepared statements.
 */
public class OpManagerDBUtil
{
	/** Configuration-management resource id to device MOID, and back, filled by the NCM sync. */
	public static Map ncmToOPMMapping = new Hashtable();
	public static Map opmToNCMMapping = new Hashtable();

	/**
	 * The devices a business-view user may see: the members of the groups of the business views
	 * mapped to the user's login.
	 */
	private static final String BV_MEMBERS_OF_USERID = "SELECT DISTINCT GroupTable.MEMBERNAME FROM GroupTable INNER JOIN BusinessViewDetails ON GroupTable.NAME=BusinessViewDetails.GROUPNAME INNER JOIN USERTOBUSINESSVIEWMAPPINGS ON BusinessViewDetails.ID=USERTOBUSINESSVIEWMAPPINGS.BV_ID INNER JOIN AaaLogin ON AaaLogin.LOGIN_ID=USERTOBUSINESSVIEWMAPPINGS.LOGIN_ID WHERE AaaLogin.USER_ID=";//No I18N
	private static final String BV_MEMBERS_OF_USERNAME = "SELECT DISTINCT GroupTable.MEMBERNAME FROM GroupTable INNER JOIN BusinessViewDetails ON GroupTable.NAME=BusinessViewDetails.GROUPNAME INNER JOIN USERTOBUSINESSVIEWMAPPINGS ON BusinessViewDetails.ID=USERTOBUSINESSVIEWMAPPINGS.BV_ID INNER JOIN AaaLogin ON AaaLogin.LOGIN_ID=USERTOBUSINESSVIEWMAPPINGS.LOGIN_ID WHERE AaaLogin.NAME=?";//No I18N

	private static final OpManagerDBUtil INSTANCE = new OpManagerDBUtil();

	private OpManagerDBUtil()
	{
	}

	public static OpManagerDBUtil getInstance()
	{
		return INSTANCE;
	}

	/**
	 * Whether the VLAN of that name is on a device of the request user's device groups (for a
	 * user scoped to groups or business views).
	 */
	public boolean isAuthorisedVlanName(String vlanName)
	{
		Long loginId = com.adventnet.me.opmanager.server.api.APIUtil.getInstance().getLoginId();
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement("SELECT 1 FROM VlanDetails v INNER JOIN LOGICALGROUPTODEVICE d ON d.MOID = v.MOID INNER JOIN UserToLogicalGroup u ON u.GROUPID = d.GROUPID WHERE v.VLANNAME = ? AND u.LOGIN_ID = ?"))//No I18N
		{
			ps.setString(1, vlanName);
			ps.setLong(2, loginId == null ? -1L : loginId.longValue());
			try (ResultSet rs = ps.executeQuery())
			{
				return rs.next();
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "OpManagerDBUtil.isAuthorisedVlanName :: failed for " + vlanName, e);//No I18N
			return false;
		}
	}

	public void closeResultSetAndPreparedStmt(ResultSet rs, PreparedStatement ps)
	{
		closeResultSetAndStmt(rs, ps);
	}

	/** Closes both; each may be null. The connection stays open: it belongs to the pool. */
	public void closeResultSetAndStmt(ResultSet rs, Statement stmt)
	{
		try
		{
			if (rs != null)
			{
				rs.close();
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(4, "OpManagerDBUtil :: cannot close the result set", e);//No I18N
		}
		try
		{
			if (stmt != null)
			{
				stmt.close();
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(4, "OpManagerDBUtil :: cannot close the statement", e);//No I18N
		}
	}

	/** The first column of the first row, null when there is no row. */
	public Object executeQueryAndReturnFirstResult(PreparedStatement ps) throws Exception
	{
		try (ResultSet rs = ps.executeQuery())
		{
			return rs.next() ? rs.getObject(1) : null;
		}
	}

	private static Object first(String sql, Object... params)
	{
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement(sql))
		{
			for (int i = 0; i < params.length; i++)
			{
				ps.setObject(i + 1, params[i]);
			}
			try (ResultSet rs = ps.executeQuery())
			{
				return rs.next() ? rs.getObject(1) : null;
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "OpManagerDBUtil :: query failed : " + sql, e);//No I18N
			return null;
		}
	}

	private static List<String> strings(String sql, Object... params)
	{
		List<String> list = new ArrayList<String>();
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement(sql))
		{
			for (int i = 0; i < params.length; i++)
			{
				ps.setObject(i + 1, params[i]);
			}
			try (ResultSet rs = ps.executeQuery())
			{
				while (rs.next())
				{
					list.add(rs.getString(1));
				}
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "OpManagerDBUtil :: query failed : " + sql, e);//No I18N
		}
		return list;
	}

	private static Long toLong(Object o)
	{
		return o == null ? null : Long.valueOf(((Number) o).longValue());
	}

	/** The number of polled data that are being collected. */
	public int getActivePDsCount()
	{
		Object n = first("SELECT COUNT(*) FROM PolledData WHERE ACTIVE = ?", Boolean.TRUE);//No I18N
		return n == null ? -1 : ((Number) n).intValue();
	}

	/** Adds the names of all devices to the list and returns it. */
	public List<String> getAllDevices(List<String> devices)
	{
		devices.addAll(strings("SELECT NAME FROM OpManagerObject ORDER BY NAME"));//No I18N
		return devices;
	}

	/** The SNMP devices the user may see, MOID to display name. */
	public Map<Long, String> getAllSNMPDevicesAndID(Long userId)
	{
		Map<Long, String> devices = new LinkedHashMap<Long, String>();
		String sql = "SELECT ManagedObject.MOID, ManagedObject.DISPLAYNAME FROM ManagedObject INNER JOIN OpManagerObject ON OpManagerObject.NAME=ManagedObject.NAME " + getQueryFilterIfBVUser("ManagedObject.NAME", userId) + " WHERE OpManagerObject.ISSNMP = ? ORDER BY ManagedObject.DISPLAYNAME";//No I18N
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement(sql))
		{
			ps.setBoolean(1, true);
			try (ResultSet rs = ps.executeQuery())
			{
				while (rs.next())
				{
					devices.put(rs.getLong(1), rs.getString(2));
				}
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "OpManagerDBUtil.getAllSNMPDevicesAndID :: failed for user " + userId, e);//No I18N
		}
		return devices;
	}

	public String getDNSName(String deviceName)
	{
		Object dns = first("SELECT DNSNAME FROM OpManagerObject WHERE NAME = ?", deviceName);//No I18N
		return dns == null ? null : dns.toString();
	}

	public List<String> getDeviceListForCategory(String category)
	{
		return strings("SELECT NAME FROM OpManagerObject WHERE CATEGORY = ?", category);//No I18N
	}

	/** { customer (site) id, probe (region) id } of the device, null when there is no such device. */
	public String[] getDeviceProps(String deviceName)
	{
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement("SELECT SITEID, PROBEID FROM ManagedObject WHERE NAME = ?"))//No I18N
		{
			ps.setString(1, deviceName);
			try (ResultSet rs = ps.executeQuery())
			{
				if (rs.next())
				{
					return new String[] {rs.getString(1), rs.getString(2)};
				}
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "OpManagerDBUtil.getDeviceProps :: failed for " + deviceName, e);//No I18N
		}
		return null;
	}

	/** The display name of the object, its name when it has none. */
	public String getDisplayName(String name)
	{
		String display = getDisplayNameIfAvailable(name);
		return display != null ? display : name;
	}

	/** The display name of the object, null when there is no such object. */
	public String getDisplayNameIfAvailable(String name)
	{
		Object display = first("SELECT DISPLAYNAME FROM ManagedObject WHERE NAME = ?", name);//No I18N
		return display == null ? null : display.toString();
	}

	public static String getIPAddress(String name)
	{
		Object ip = first("SELECT IPADDRESS FROM TopoObject WHERE NAME = ?", name);//No I18N
		return ip == null ? null : ip.toString();
	}

	/** The address of the device the alarm is raised on. */
	public static String getIPAddressForEntity(String entity)
	{
		Object ip = first("SELECT TopoObject.IPADDRESS FROM Alert INNER JOIN TopoObject ON TopoObject.NAME=Alert.SOURCE WHERE Alert.ENTITY = ?", entity);//No I18N
		return ip == null ? null : ip.toString();
	}

	/** The MOID of the device of that address, null when there is none. */
	public Long getMOIDForIP(String ipAddress)
	{
		return toLong(first("SELECT ManagedObject.MOID FROM ManagedObject INNER JOIN TopoObject ON TopoObject.NAME=ManagedObject.NAME WHERE TopoObject.IPADDRESS = ? AND TopoObject.ISNODE = ?", ipAddress, Boolean.TRUE));//No I18N
	}

	/** The MOID of the object the alarm is raised on, null when it is not managed. */
	public static Long getMoIDForEntity(String entity)
	{
		return toLong(first("SELECT ManagedObject.MOID FROM Alert INNER JOIN ManagedObject ON ManagedObject.NAME=Alert.SOURCE WHERE Alert.ENTITY = ?", entity));//No I18N
	}

	/** The type of the object the alarm is raised on, "" when it is not managed. */
	public static String getTypeForEntity(String entity)
	{
		Object type = first("SELECT ManagedObject.TYPE FROM Alert INNER JOIN ManagedObject ON ManagedObject.NAME=Alert.SOURCE WHERE Alert.ENTITY = ?", entity);//No I18N
		return type == null ? "" : type.toString();
	}

	public boolean isDeviceAvailable(String name)
	{
		return first("SELECT NAME FROM ManagedObject WHERE NAME = ?", name) != null;//No I18N
	}

	/** The web client settings the user saved (language, time format, ...), name to value. */
	public Properties getWebClientStateProps(long userId)
	{
		Properties p = new Properties();
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement("SELECT PROPNAME, PROPVAL FROM WebClientState WHERE USERID = ?"))//No I18N
		{
			ps.setLong(1, userId);
			try (ResultSet rs = ps.executeQuery())
			{
				while (rs.next())
				{
					if (rs.getString(1) != null && rs.getString(2) != null)
					{
						p.setProperty(rs.getString(1), rs.getString(2));
					}
				}
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "OpManagerDBUtil.getWebClientStateProps :: failed for user " + userId, e);//No I18N
		}
		return p;
	}

	/**
	 * A join that keeps only the rows whose column names a device of the user's business views.
	 * Appended after the FROM part; the user id is a number.
	 */
	public String getQueryFilterIfBVUser(String column, Long userId)
	{
		if (userId == null)
		{
			return "";
		}
		return " INNER JOIN (" + BV_MEMBERS_OF_USERID + userId.longValue() + ") BVFILTER ON " + column + "=BVFILTER.MEMBERNAME ";//No I18N
	}

	/** The same join for a user name; the name is added to the statement values. */
	public String getQueryFilterIfBVUser(String column, String userName, List values, List<Integer> types)
	{
		values.add(userName);
		types.add(Integer.valueOf(Types.VARCHAR));
		return " INNER JOIN (" + BV_MEMBERS_OF_USERNAME + ") BVFILTER ON " + column + "=BVFILTER.MEMBERNAME ";//No I18N
	}

	/** The join of getQueryFilterIfBVUser for a user name, the user looked up first. */
	public String getDistinctQueryFilterIfBVuser_Mod(String column, String userName)
	{
		Long userId = toLong(first("SELECT USER_ID FROM AaaLogin WHERE NAME = ?", userName));//No I18N
		return getQueryFilterIfBVUser(column, userId == null ? Long.valueOf(-1L) : userId);
	}

	/** The filter of the business views of the user (by id) on the column, as for the user's name. */
	public String getDistinctQueryFilterIfBVuser_Mod(String column, Long userId)
	{
		return getQueryFilterIfBVUser(column, userId == null ? Long.valueOf(-1L) : userId);
	}

	/**
	 * Queues the re-run of the data archiving the central server asked for: one ArchiveReRunRequest
	 * row per archive, with the period and whether the daily (else the hourly) archive is made.
	 */
	public void startReRunArchiveFromCentral(List archiveList, long startTime, long endTime, boolean isDaily) throws Exception
	{
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement("INSERT INTO ArchiveReRunRequest (ARCHIVENAME, STARTTIME, ENDTIME, ISDAILY, REQUESTTIME) VALUES (?,?,?,?,?)"))//No I18N
		{
			for (Object archive : archiveList)
			{
				ps.setString(1, String.valueOf(archive));
				ps.setLong(2, startTime);
				ps.setLong(3, endTime);
				ps.setBoolean(4, isDaily);
				ps.setLong(5, System.currentTimeMillis());
				ps.executeUpdate();
			}
		}
	}
}
