package com.adventnet.me.opmanager.server.discovery;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.utils.OpManagerLogger;

/**
 * The first, quick pass of a profile discovery (devices found are kept for approval); before a
 * device approved is added, getNodeProps tells whether a node of its name, address or display
 * name is there already.
 */
public class ShallowDiscovery
{
	private final Properties discProfileProps;

	public ShallowDiscovery(Properties discProfileProps)
	{
		this.discProfileProps = discProfileProps;
	}

	/**
	 * The name and address (name, ipAddress) of the known node with that DNS name or address (or
	 * that display name, when sysNames are unique); empty when there is none.
	 */
	public Properties getNodeProps(String deviceName, String ipAddress, String displayName)
	{
		Properties props = new Properties();
		String found = DiscoveryUtil.getInstance().getNameOfTheDevice(deviceName == null ? null : deviceName.toLowerCase(), ipAddress, displayName);
		if (found == null)
		{
			return props;
		}
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement("SELECT IPADDRESS FROM TopoObject WHERE NAME = ?"))//No I18N
		{
			ps.setString(1, found);
			try (ResultSet rs = ps.executeQuery())
			{
				props.setProperty("name", found);//No I18N
				if (rs.next() && rs.getString(1) != null)
				{
					props.setProperty("ipAddress", rs.getString(1));//No I18N
				}
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(2, "ShallowDiscovery.getNodeProps :: cannot read " + found, e);//No I18N
		}
		return props;
	}
}
