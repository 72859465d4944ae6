package com.adventnet.me.opmanager.server.discovery;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.utils.OpManagerLogger;

/**
 * The devices of the shallow discoveries: found and waiting for approval in a running profile
 * (ShallowDiscoveredDevices), left unapproved when it stopped (DiscoveryUnapprovedDevices), and
 * those the user chose never to discover (DiscoveryIgnoredDevices). Devices are named by their
 * name or their address alike.
 */
public class ShallowDiscoveryUtil
{
	static final String DISCOVERED = "ShallowDiscoveredDevices";//No I18N

	static final String UNAPPROVED = "DiscoveryUnapprovedDevices";//No I18N

	static final String IGNORED = "DiscoveryIgnoredDevices";//No I18N

	private static final List<String> TABLES = Arrays.asList(DISCOVERED, UNAPPROVED, IGNORED);

	private static final String COLUMNS = "PROFILEID, NAME, IPADDRESS, DISPLAYNAME, CATEGORY, TYPE, ISSNMP, SYSOID, SYSNAME, SYSDESCR, SNMPVERSION, SNMPCREDENTIALID, WMICREDENTIALID, CLICREDENTIALID, REACHABLE";//No I18N

	private static final ShallowDiscoveryUtil INSTANCE = new ShallowDiscoveryUtil();

	private ShallowDiscoveryUtil()
	{
	}

	public static ShallowDiscoveryUtil getInstance()
	{
		return INSTANCE;
	}

	/** Names and addresses of the unapproved devices. */
	public List getAllUnapprovedDevices()
	{
		List names = new ArrayList();
		for (String[] row : query("SELECT NAME, IPADDRESS FROM " + UNAPPROVED, 2))//No I18N
		{
			addNotNull(names, row[0]);
			addNotNull(names, row[1]);
		}
		return names;
	}

	/** Addresses of the devices never to discover. */
	public List getAllIgnoredDevices()
	{
		List addresses = new ArrayList();
		for (String[] row : query("SELECT IPADDRESS FROM " + IGNORED, 1))//No I18N
		{
			addNotNull(addresses, row[0]);
		}
		return addresses;
	}

	/** The display names of the devices of the list in one of the tables above. */
	public List<String> getDevicesDisplayName(String table, List devices)
	{
		List<String> names = new ArrayList<String>();
		if (devices == null || devices.isEmpty())
		{
			return names;
		}
		for (String[] row : query("SELECT DISPLAYNAME FROM " + checked(table) + " WHERE " + inList(devices.size()), 1, devices))//No I18N
		{
			addNotNull(names, row[0]);
		}
		return names;
	}

	/** Marks the devices (by display name) in the discovery reports with the action and remarks given. */
	public void updateNetworkDiscoveryReports(String action, String remarks, List<String> displayNames)
	{
		if (displayNames == null || displayNames.isEmpty())
		{
			return;
		}
		List params = new ArrayList();
		params.add(action);
		params.add(remarks);
		params.addAll(displayNames);
		update("UPDATE DiscoveryReport SET ACTION = ?, REMARKS = ? WHERE DISPLAYNAME IN (" + marks(displayNames.size()) + ")", params);//No I18N
	}

	/** Marks the devices (by name or address) in the discovery reports with the action given. */
	public void updateNetworkDiscoveryReports(String action, List<String> devices)
	{
		if (devices == null || devices.isEmpty())
		{
			return;
		}
		List params = new ArrayList();
		params.add(action);
		params.addAll(devices);
		params.addAll(devices);
		update("UPDATE DiscoveryReport SET ACTION = ? WHERE " + inList(devices.size()), params);//No I18N
	}

	public void removeFromUnApprovedDevices(List devices)
	{
		delete(UNAPPROVED, devices, null, false);
	}

	public void removeFromDiscoveredDevices(List devices)
	{
		delete(DISCOVERED, devices, null, false);
	}

	/** Removes the SNMP devices of the list (all profiles) from those found. */
	public void removeFromSNMPDiscoveredDevices(List devices)
	{
		delete(DISCOVERED, devices, null, true);
	}

	/** Removes an SNMP device of a profile from those found. */
	public void removeFromSNMPDiscoveredDevices(Long profileId, String device)
	{
		delete(DISCOVERED, Arrays.asList(device), profileId, true);
	}

	/** Forgets what a profile found. */
	public void clearShallowDiscoveredDevices(Long profileId)
	{
		delete(DISCOVERED, null, profileId, false);
	}

	/** Moves what a profile found (the devices of the list, or all when null) to the unapproved devices. */
	public void moveToUnApprovedDevices(List devices, Long profileId)
	{
		List params = new ArrayList();
		StringBuilder where = new StringBuilder(" WHERE 1 = 1");//No I18N
		if (profileId != null)
		{
			where.append(" AND PROFILEID = ?");//No I18N
			params.add(profileId);
		}
		if (devices != null)
		{
			if (devices.isEmpty())
			{
				return;
			}
			where.append(" AND ").append(inList(devices.size()));//No I18N
			params.addAll(devices);
			params.addAll(devices);
		}
		List insertParams = new ArrayList(params);
		update("DELETE FROM " + UNAPPROVED + " WHERE IPADDRESS IN (SELECT IPADDRESS FROM " + DISCOVERED + where + ")", params);//No I18N
		update("INSERT INTO " + UNAPPROVED + " (" + COLUMNS + ") SELECT " + COLUMNS + " FROM " + DISCOVERED + where, insertParams);//No I18N
	}

	/**
	 * The devices found (unapproved ones when fromUnapproved), of the list (all when null) and of
	 * the profile (any when null).
	 */
	public List<DiscoveredDeviceObject> getDiscoveredDevices(List devices, Long profileId, boolean fromUnapproved)
	{
		List<DiscoveredDeviceObject> found = new ArrayList<DiscoveredDeviceObject>();
		List params = new ArrayList();
		StringBuilder sql = new StringBuilder("SELECT ").append(COLUMNS).append(" FROM ").append(fromUnapproved ? UNAPPROVED : DISCOVERED).append(" WHERE 1 = 1");//No I18N
		if (profileId != null)
		{
			sql.append(" AND PROFILEID = ?");//No I18N
			params.add(profileId);
		}
		if (devices != null)
		{
			if (devices.isEmpty())
			{
				return found;
			}
			sql.append(" AND ").append(inList(devices.size()));//No I18N
			params.addAll(devices);
			params.addAll(devices);
		}
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement(sql.toString()))
		{
			bind(ps, params);
			try (ResultSet rs = ps.executeQuery())
			{
				while (rs.next())
				{
					DiscoveredDeviceObject obj = new DiscoveredDeviceObject(rs.getString("NAME"), rs.getString("IPADDRESS"), rs.getString("DISPLAYNAME"), rs.getString("TYPE"), rs.getString("CATEGORY"));//No I18N
					obj.isSnmp = rs.getBoolean("ISSNMP");//No I18N
					obj.sysOID = rs.getString("SYSOID");//No I18N
					obj.sysName = rs.getString("SYSNAME");//No I18N
					obj.sysDesc = rs.getString("SYSDESCR");//No I18N
					obj.snmpVersion = rs.getString("SNMPVERSION");//No I18N
					obj.snmpCredentialID = idOf(rs, "SNMPCREDENTIALID");//No I18N
					obj.wmiCredentialID = idOf(rs, "WMICREDENTIALID");//No I18N
					obj.cliCredentialID = idOf(rs, "CLICREDENTIALID");//No I18N
					obj.deviceReachable = rs.getBoolean("REACHABLE") || rs.wasNull();//No I18N
					found.add(obj);
				}
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(2, "ShallowDiscoveryUtil :: cannot read the devices found", e);//No I18N
		}
		return found;
	}

	private static long idOf(ResultSet rs, String column) throws Exception
	{
		long id = rs.getLong(column);
		return rs.wasNull() ? -1 : id;
	}

	private static String checked(String table)
	{
		for (String known : TABLES)
		{
			if (known.equalsIgnoreCase(table))
			{
				return known;
			}
		}
		throw new IllegalArgumentException("not a discovery device table: " + table);//No I18N
	}

	private static String marks(int n)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++)
		{
			sb.append(i == 0 ? "?" : ", ?");
		}
		return sb.toString();
	}

	/** NAME or IPADDRESS among n values (bound twice: names then addresses). */
	private static String inList(int n)
	{
		return "(NAME IN (" + marks(n) + ") OR IPADDRESS IN (" + marks(n) + "))";//No I18N
	}

	private static void delete(String table, List devices, Long profileId, boolean snmpOnly)
	{
		List params = new ArrayList();
		StringBuilder sql = new StringBuilder("DELETE FROM ").append(table).append(" WHERE 1 = 1");//No I18N
		if (profileId != null)
		{
			sql.append(" AND PROFILEID = ?");//No I18N
			params.add(profileId);
		}
		if (snmpOnly)
		{
			sql.append(" AND ISSNMP = TRUE");//No I18N
		}
		if (devices != null)
		{
			if (devices.isEmpty())
			{
				return;
			}
			sql.append(" AND ").append(inList(devices.size()));
			params.addAll(devices);
			params.addAll(devices);
		}
		update(sql.toString(), params);
	}

	private static void bind(PreparedStatement ps, List params) throws Exception
	{
		for (int i = 0; i < params.size(); i++)
		{
			Object v = params.get(i);
			if (v instanceof Long)
			{
				ps.setLong(i + 1, (Long) v);
			}
			else
			{
				ps.setString(i + 1, v == null ? null : v.toString());
			}
		}
	}

	private static void update(String sql, List params)
	{
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement(sql))
		{
			bind(ps, params);
			ps.executeUpdate();
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(2, "ShallowDiscoveryUtil :: cannot update the devices found", e);//No I18N
		}
	}

	private static List<String[]> query(String sql, int columns)
	{
		return query(sql, columns, new ArrayList());
	}

	private static List<String[]> query(String sql, int columns, List values)
	{
		List params = new ArrayList(values);
		if (sql.contains(" IN ("))
		{
			params.addAll(values);
		}
		List<String[]> rows = new ArrayList<String[]>();
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement(sql))
		{
			bind(ps, params);
			try (ResultSet rs = ps.executeQuery())
			{
				while (rs.next())
				{
					String[] row = new String[columns];
					for (int i = 0; i < columns; i++)
					{
						row[i] = rs.getString(i + 1);
					}
					rows.add(row);
				}
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(2, "ShallowDiscoveryUtil :: cannot read the devices", e);//No I18N
		}
		return rows;
	}

	private static void addNotNull(List list, String value)
	{
		if (value != null && !list.contains(value))
		{
			list.add(value);
		}
	}
}
