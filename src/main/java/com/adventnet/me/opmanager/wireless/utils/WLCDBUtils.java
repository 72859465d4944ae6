package com.adventnet.me.opmanager.wireless.utils;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.me.opmanager.wireless.topoobject.WLCAPDetails;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Database lookups of the wireless LAN controllers' access points (APDetails: NAME, MOID,
 * IPADDRESS, MACADDRESS, MACINDECIMAL, CHANNEL, REPORTSERVER (the controller), TYPE,
 * ADVANCEMONITORING, CONNECTIVITYSTATUS, LASTCLIENTPOLLTIME, LASTSSIDPOLLTIME).
 */
public class WLCDBUtils
{
	/** The access point of that name as its controller reported it; null when it is not known. */
	public static WLCAPDetails getAPDetails(String apName)
	{
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement("SELECT NAME, MOID, IPADDRESS, MACADDRESS, MACINDECIMAL, CHANNEL, REPORTSERVER, TYPE, ADVANCEMONITORING FROM APDetails WHERE NAME = ?"))//No I18N
		{
			ps.setString(1, apName);
			try (ResultSet rs = ps.executeQuery())
			{
				if (!rs.next())
				{
					return null;
				}
				WLCAPDetails ap = new WLCAPDetails();
				ap.setName(rs.getString("NAME"));//No I18N
				long moID = rs.getLong("MOID");//No I18N
				if (!rs.wasNull())
				{
					ap.setMoID(moID);
				}
				ap.setIpAddress(rs.getString("IPADDRESS"));//No I18N
				ap.setMacAddress(rs.getString("MACADDRESS"));//No I18N
				ap.setMacInDecimal(rs.getString("MACINDECIMAL"));//No I18N
				ap.setChannel(rs.getString("CHANNEL"));//No I18N
				ap.setReportServer(rs.getString("REPORTSERVER"));//No I18N
				if (rs.getString("TYPE") != null)//No I18N
				{
					ap.setType(rs.getString("TYPE"));//No I18N
				}
				ap.setOpmObjectAdded("true".equalsIgnoreCase(rs.getString("ADVANCEMONITORING")));//No I18N
				return ap;
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.WIRELESS_ERR.log("WLCDBUtils.getAPDetails : " + apName + " : " + e, 1);//No I18N
			return null;
		}
	}
}
