package com.adventnet.me.opmanager.server.ucs;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.LinkedHashMap;
import java.util.Map;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.utils.OpManagerLogger;

/**
 * The inventory of a unified computing system (UCS) manager device: its components (UCSComponents:
 * the device's name, the component's type and name), as collected from the device.
 */
public class UCSDeviceUtil
{
	/** The component types counted, each reported as "&lt;type&gt;Count". */
	static final String[] COMPONENT_TYPES = {"port", "fex", "chassisServer", "rackServer", "processor", "adaptor", "iom", "serviceProfile", "chassis", "fanModule", "fabricInterConnect"};//No I18N

	private static final UCSDeviceUtil INSTANCE = new UCSDeviceUtil();

	private UCSDeviceUtil()
	{
	}

	public static UCSDeviceUtil getInstance()
	{
		return INSTANCE;
	}

	/** The number of components of each type of the UCS device, e.g. "chassisCount" to "2"; "0" for a type it has none of. */
	public Map<String, String> ucsComponetsCount(String deviceName)
	{
		Map<String, String> counts = new LinkedHashMap<String, String>();
		for (String type : COMPONENT_TYPES)
		{
			counts.put(type + "Count", "0");//No I18N
		}
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement("SELECT COMPONENTTYPE, COUNT(*) FROM UCSComponents WHERE NAME = ? GROUP BY COMPONENTTYPE"))//No I18N
		{
			ps.setString(1, deviceName);
			try (ResultSet rs = ps.executeQuery())
			{
				while (rs.next())
				{
					String key = rs.getString(1) + "Count";//No I18N
					if (counts.containsKey(key))
					{
						counts.put(key, String.valueOf(rs.getLong(2)));
					}
				}
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(2, "UCSDeviceUtil :: components of " + deviceName + " not counted", e);//No I18N
		}
		return counts;
	}
}
