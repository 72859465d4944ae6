package com.adventnet.me.opmanager.wireless.api;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.me.opmanager.wireless.utils.WLCSNMPUtils;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.SnmpNode;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.snmp.snmp2.SnmpVar;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Map;
import java.util.Properties;

/**
 * Lookups of the wireless LAN controllers for the other modules: whether an address is a known
 * controller (WLCObject), and the counts of a controller's access points (APDetails, by
 * REPORTSERVER), their clients (WLCAPClientDetails) and wireless networks (WLCAPSSIDDetails,
 * SSIDNAME), both by the access point in PARENTOBJ, and the rogue access points it saw
 * (WLCRogueAPDetails, by PARENTKEY); and the rediscovery of a controller's access points by SNMP.
 */
public class WLCAPIUtil
{
	private static final WLCAPIUtil INSTANCE = new WLCAPIUtil();

	static final String BSN_AP_NAME = ".1.3.6.1.4.1.14179.2.2.1.1.3";//No I18N
	static final String BSN_AP_IP_ADDRESS = ".1.3.6.1.4.1.14179.2.2.1.1.19";//No I18N

	/** Keys of the SNMP credentials of a device's properties, left out where the properties are logged. */
	private static final String[] CREDENTIAL_KEYS = {"community", "writeCommunity", "authPassword", "privPassword", "password", "passWord"};//No I18N

	public static WLCAPIUtil getInstance()
	{
		return INSTANCE;
	}

	private static int count(String sql, String param)
	{
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement(sql))
		{
			ps.setString(1, param);
			try (ResultSet rs = ps.executeQuery())
			{
				return rs.next() ? rs.getInt(1) : 0;
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.WIRELESS_ERR.log("WLCAPIUtil : query failed : " + sql + " : " + e, 1);//No I18N
			return 0;
		}
	}

	/** true when the address is that of a known wireless LAN controller. */
	public boolean isWLCDevice(String ipAddress)
	{
		return count("SELECT COUNT(*) FROM WLCObject w INNER JOIN TopoObject t ON t.NAME = w.NAME WHERE t.IPADDRESS = ?", ipAddress) > 0;//No I18N
	}

	/** The access points of the controller; only those monitored as devices of their own when onlyMonitored. */
	public int getAPCount(String wlcName, boolean onlyMonitored)
	{
		return count("SELECT COUNT(*) FROM APDetails WHERE REPORTSERVER = ?" + (onlyMonitored ? " AND ADVANCEMONITORING = 'true'" : ""), wlcName);//No I18N
	}

	/** The clients connected to the controller's access points. */
	public int getClientCount(String wlcName)
	{
		return count("SELECT COUNT(*) FROM WLCAPClientDetails c INNER JOIN APDetails a ON a.NAME = c.PARENTOBJ WHERE a.REPORTSERVER = ?", wlcName);//No I18N
	}

	/** The wireless networks (distinct SSIDs) the controller's access points serve. */
	public int getNetworkCount(String wlcName)
	{
		return count("SELECT COUNT(DISTINCT s.SSIDNAME) FROM WLCAPSSIDDetails s INNER JOIN APDetails a ON a.NAME = s.PARENTOBJ WHERE a.REPORTSERVER = ?", wlcName);//No I18N
	}

	/** The rogue access points the controller saw. */
	public int getRogueAPCount(String wlcName)
	{
		return count("SELECT COUNT(*) FROM WLCRogueAPDetails WHERE PARENTKEY = ?", wlcName);//No I18N
	}

	/** A copy of a device's properties without its credentials, for the logs. */
	public static Properties getPropertiesWithoutCoummunity(Properties props)
	{
		Properties copy = new Properties();
		if (props != null)
		{
			copy.putAll(props);
			for (String key : CREDENTIAL_KEYS)
			{
				copy.remove(key);
			}
		}
		return copy;
	}
	/**
	 * Reads the access points of the controller again (AIRESPACE-WIRELESS-MIB bsnAPTable: bsnAPName,
	 * bsnApIpAddress, indexed by the access point's MAC address in decimal) and brings its
	 * APDetails rows up to date: a known access point gets its address and is active again, a new
	 * one is recorded (not yet monitored as a device), one it no longer lists is inactive. Returns
	 * the access points read; none when the controller does not answer.
	 */
	public int reDiscoverAPs(String wlcName)
	{
		try
		{
			ManagedObject mo = ((TopoAPI) NmsUtil.getAPI("TopoAPI")).getByName(wlcName);//No I18N
			if (!(mo instanceof SnmpNode))
			{
				return 0;
			}
			SnmpNode wlc = (SnmpNode) mo;
			Map<String, SnmpVar> names = WLCSNMPUtils.getInstance().walk(wlc, BSN_AP_NAME);
			if (names.isEmpty())
			{
				return 0;
			}
			Map<String, SnmpVar> addresses = WLCSNMPUtils.getInstance().walk(wlc, BSN_AP_IP_ADDRESS);
			try (Connection con = RelationalAPI.getInstance().getConnection())
			{
				try (PreparedStatement ps = con.prepareStatement("UPDATE APDetails SET CONNECTIVITYSTATUS = 'Inactive' WHERE REPORTSERVER = ?"))//No I18N
				{
					ps.setString(1, wlcName);
					ps.executeUpdate();
				}
				String upsert = "INSERT INTO APDetails (NAME, IPADDRESS, MACADDRESS, MACINDECIMAL, REPORTSERVER, CONNECTIVITYSTATUS) VALUES (?, ?, ?, ?, ?, 'Active')"//No I18N
						+ " ON CONFLICT (NAME) DO UPDATE SET IPADDRESS = EXCLUDED.IPADDRESS, MACINDECIMAL = EXCLUDED.MACINDECIMAL, REPORTSERVER = EXCLUDED.REPORTSERVER, CONNECTIVITYSTATUS = 'Active'";//No I18N
				try (PreparedStatement ps = con.prepareStatement(upsert))
				{
					for (Map.Entry<String, SnmpVar> ap : names.entrySet())
					{
						SnmpVar address = addresses.get(ap.getKey());
						ps.setString(1, ap.getValue().toString().trim());
						ps.setString(2, address != null ? address.toString().trim() : null);
						ps.setString(3, macOfInstance(ap.getKey()));
						ps.setString(4, ap.getKey());
						ps.setString(5, wlcName);
						ps.addBatch();
					}
					ps.executeBatch();
				}
			}
			return names.size();
		}
		catch (Exception e)
		{
			OpManagerLogger.WIRELESS_ERR.log("WLCAPIUtil.reDiscoverAPs : " + wlcName + " : " + e, 1);//No I18N
			return 0;
		}
	}

	/** The MAC address (00:0B:85:5F:81:50) of an instance in decimal (0.11.133.95.129.80). */
	static String macOfInstance(String instance)
	{
		StringBuilder sb = new StringBuilder();
		for (String part : instance.split("\\."))
		{
			sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02X", Integer.parseInt(part) & 0xff));//No I18N
		}
		return sb.toString();
	}
}
