package com.adventnet.me.opmanager.wireless.topoobject;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.me.opmanager.utils.OpManagerLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;

/**
 * A wireless LAN controller as a device; what the controller reports of itself is in its
 * WLCObject row (MACADDRESS, HARDWAREVERSION, SOFTWAREVERSION, SERIALNUMBER, MAXAPLIMIT,
 * MAXCLIENTLIMIT; -1 for a limit it does not know).
 */
public class WLCObject extends OpManagerObject
{
	private static final String[][] COLUMNS = {{"MACADDRESS", "macAddress"}, {"HARDWAREVERSION", "hardwareVersion"}, {"SOFTWAREVERSION", "softwareVersion"},//No I18N
			{"SERIALNUMBER", "serialNumber"}, {"MAXAPLIMIT", "maxApLimit"}, {"MAXCLIENTLIMIT", "maxClientLimit"}};//No I18N

	/** The controller's own details (macAddress, hardwareVersion, softwareVersion, serialNumber, maxApLimit, maxClientLimit), those it has. */
	public Properties getWLCProperties()
	{
		Properties props = new Properties();
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement("SELECT MACADDRESS, HARDWAREVERSION, SOFTWAREVERSION, SERIALNUMBER, MAXAPLIMIT, MAXCLIENTLIMIT FROM WLCObject WHERE NAME = ?"))//No I18N
		{
			ps.setString(1, getName());
			try (ResultSet rs = ps.executeQuery())
			{
				if (rs.next())
				{
					for (String[] column : COLUMNS)
					{
						Object value = rs.getObject(column[0]);
						if (value != null)
						{
							props.setProperty(column[1], String.valueOf(value));
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.WIRELESS_ERR.log("WLCObject.getWLCProperties : " + getName() + " : " + e, 1);//No I18N
		}
		return props;
	}
}
