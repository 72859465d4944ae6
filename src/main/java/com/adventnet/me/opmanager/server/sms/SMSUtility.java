package com.adventnet.me.opmanager.server.sms;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.utils.OpManagerLogger;

/**
 * The SMS gateways an SMS notification can go through (SMSGatewayType: EMAIL for mail-to-SMS
 * addresses, Custom for an HTTP gateway, SMPP).
 */
public class SMSUtility
{
	private static SMSUtility handle = null;
	private volatile java.util.Map<String, Properties> smsSettings = new java.util.HashMap<String, Properties>();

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

	/** The table that keeps the settings of an SMS type: Custom the HTTP gateway, SMPP, else an inbuilt gateway. */
	private static String tableOf(String smsType)
	{
		if ("Custom".equalsIgnoreCase(smsType))//No I18N
		{
			return "GatewaySMSSettings";//No I18N
		}
		return "SMPP".equalsIgnoreCase(smsType) ? "SMPPSettings" : "InbuiltSMSSettings";//No I18N
	}

	/** Stores the settings of the SMS type (smsType) given, in place of the ones before. */
	public void addOrUpdateSMSSettings(Properties smsSettingsProps) throws Exception
	{
		String smsType = smsSettingsProps.getProperty("smsType");//No I18N
		String table = tableOf(smsType);
		try (Connection con = RelationalAPI.getInstance().getConnection())
		{
			try (PreparedStatement ps = con.prepareStatement("DELETE FROM " + table + " WHERE SMSTYPE = ?"))//No I18N
			{
				ps.setString(1, smsType);
				ps.executeUpdate();
			}
			try (PreparedStatement ps = con.prepareStatement("INSERT INTO " + table + " (SMSTYPE, PROPNAME, PROPVALUE) VALUES (?,?,?)"))//No I18N
			{
				for (String name : smsSettingsProps.stringPropertyNames())
				{
					ps.setString(1, smsType);
					ps.setString(2, name);
					ps.setString(3, smsSettingsProps.getProperty(name));
					ps.executeUpdate();
				}
			}
		}
	}

	/** Reads the settings of all SMS types again (SMS type to its settings). */
	public void loadSMSSettingsConfigurations() throws Exception
	{
		java.util.Map<String, Properties> loaded = new java.util.HashMap<String, Properties>();
		try (Connection con = RelationalAPI.getInstance().getConnection())
		{
			for (String table : new String[] {"GatewaySMSSettings", "SMPPSettings", "InbuiltSMSSettings"})//No I18N
			{
				try (PreparedStatement ps = con.prepareStatement("SELECT SMSTYPE, PROPNAME, PROPVALUE FROM " + table); ResultSet rs = ps.executeQuery())//No I18N
				{
					while (rs.next())
					{
						loaded.computeIfAbsent(rs.getString(1), k -> new Properties()).setProperty(rs.getString(2), rs.getString(3) == null ? "" : rs.getString(3));
					}
				}
			}
		}
		smsSettings = loaded;
	}

	/** Clears the settings of the Custom (GatewaySMSSettings) or SMPP (SMPPSettings) gateway; true when some were kept. */
	public boolean resetSMSSettings(String tableName, String label, boolean fromCentral) throws Exception
	{
		if (!"GatewaySMSSettings".equals(tableName) && !"SMPPSettings".equals(tableName))//No I18N
		{
			throw new IllegalArgumentException("No SMS settings table " + tableName);//No I18N
		}
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement("DELETE FROM " + tableName))//No I18N
		{
			boolean deleted = ps.executeUpdate() > 0;
			OpManagerLogger.printLog(1, "SMSUtility :: " + label + " settings reset" + (fromCentral ? " by the central server" : ""));//No I18N
			return deleted;
		}
	}

	/** Whether the type is one of the inbuilt SMS gateways (a gateway type other than EMAIL, Custom and SMPP). */
	public boolean isGatewaySupported(String smsType)
	{
		if (smsType == null || "EMAIL".equalsIgnoreCase(smsType) || "Custom".equalsIgnoreCase(smsType) || "SMPP".equalsIgnoreCase(smsType))//No I18N
		{
			return false;
		}
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement("SELECT 1 FROM SMSGatewayType WHERE NAME = ?"))//No I18N
		{
			ps.setString(1, smsType);
			try (ResultSet rs = ps.executeQuery())
			{
				return rs.next();
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "SMSUtility :: cannot read the SMS gateway types", e);//No I18N
			return false;
		}
	}

	/** Deletes the settings of the inbuilt gateway; true when there were some. */
	public boolean deleteInbuiltSMSSettings(String smsType, boolean fromCentral, boolean audit) throws Exception
	{
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement("DELETE FROM InbuiltSMSSettings WHERE SMSTYPE = ?"))//No I18N
		{
			ps.setString(1, smsType);
			boolean deleted = ps.executeUpdate() > 0;
			if (audit)
			{
				OpManagerLogger.printLog(1, "SMSUtility :: " + smsType + " SMS settings deleted" + (fromCentral ? " by the central server" : ""));//No I18N
			}
			return deleted;
		}
	}
}
