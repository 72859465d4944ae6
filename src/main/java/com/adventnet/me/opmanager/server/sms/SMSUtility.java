package com.adventnet.me.opmanager.server.sms;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.utils.OpManagerLogger;

/**
 * The SMS gateways an SMS notification can go through (SMSGatewayType: EMAIL for mail-to-SMS
 * addresses, Custom for an HTTP gateway, SMPP).
 */
public class SMSUtility
{
	private static SMSUtility handle = null;

	public static synchronized SMSUtility getInstance()
	{
		if (handle == null)
		{
			handle = new SMSUtility();
		}
		return handle;
	}

	/** The name of the gateway type with this id, null when there is none. */
	public String getGatewayTypeName(int gatewayTypeId)
	{
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement("SELECT NAME FROM SMSGatewayType WHERE ID = ?"))//No I18N
		{
			ps.setInt(1, gatewayTypeId);
			try (ResultSet rs = ps.executeQuery())
			{
				return rs.next() ? rs.getString(1) : null;
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "SMSUtility :: cannot read the SMS gateway type " + gatewayTypeId, e);//No I18N
			return null;
		}
	}
}
