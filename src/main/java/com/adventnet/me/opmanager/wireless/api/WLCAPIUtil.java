package com.adventnet.me.opmanager.wireless.api;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.utils.OpManagerLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;

/**
 * Lookups of the wireless LAN controllers for the other modules: whether an address is a known
 * controller (WLCObject), and the counts of a controller's access points (APDetails, by
 * REPORTSERVER), their clients (WLCAPClientDetails) and wireless networks (WLCAPSSIDDetails,
 * SSIDNAME), both by the access point in PARENTOBJ, and the rogue access points it saw
 * (WLCRogueAPDetails, by PARENTKEY).
 */
public class WLCAPIUtil
{
	private static final WLCAPIUtil INSTANCE = new WLCAPIUtil();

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
}
