package com.adventnet.me.opmanager.server.discovery;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.utils.OpManagerLogger;

/**
 * Helpers of the discovery of devices.
 */
public class DiscoveryUtil
{
	private static final String NAME_SQL = "SELECT NAME FROM TopoObject WHERE NAME = ? OR (ISNODE = TRUE AND IPADDRESS = ?) ORDER BY CASE WHEN NAME = ? THEN 0 ELSE 1 END";//No I18N

	/**
	 * The name of the managed device known by the name or IP address given (a device is named by
	 * its DNS name or its address, as discovery found it); the given text itself when no device
	 * has it.
	 */
	public static String getMOName(String nameOrAddress)
	{
		if (nameOrAddress == null)
		{
			return null;
		}
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement(NAME_SQL))
		{
			ps.setString(1, nameOrAddress);
			ps.setString(2, nameOrAddress);
			ps.setString(3, nameOrAddress);
			try (ResultSet rs = ps.executeQuery())
			{
				if (rs.next())
				{
					return rs.getString(1);
				}
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(2, "DiscoveryUtil.getMOName :: cannot look up " + nameOrAddress, e);//No I18N
		}
		return nameOrAddress;
	}
}
