package com.adventnet.me.opmanager.server.service;

import com.adventnet.db.api.RelationalAPI;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/** The TCP services the devices are monitored for (ServiceMonitorDefinition: name, port, time-out, ...). */
public class ServicesUtil
{
	private static final ServicesUtil INSTANCE = new ServicesUtil();

	public static ServicesUtil getInstance()
	{
		return INSTANCE;
	}

	/** The services by name, each with its PORT, TIMEOUT, FAILURETHRESHOLD, AUTODISC and DOWNSEVERITY. */
	public Map<String, Properties> getServiceDetails() throws Exception
	{
		Map<String, Properties> services = new HashMap<String, Properties>();
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement("SELECT SERVICENAME, PORT, TIMEOUT, FAILURETHRESHOLD, AUTODISC, DOWNSEVERITY FROM ServiceMonitorDefinition"); ResultSet rs = ps.executeQuery())//No I18N
		{
			while (rs.next())
			{
				Properties p = new Properties();
				p.setProperty("PORT", rs.getString(2));//No I18N
				p.setProperty("TIMEOUT", rs.getString(3));//No I18N
				p.setProperty("FAILURETHRESHOLD", rs.getString(4));//No I18N
				p.setProperty("AUTODISC", rs.getString(5));//No I18N
				p.setProperty("DOWNSEVERITY", rs.getString(6));//No I18N
				services.put(rs.getString(1), p);
			}
		}
		return services;
	}

	public void addService(String serviceName, int port, int timeOut, int failureThreshold, boolean autoDisc, int downSeverity) throws Exception
	{
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement("INSERT INTO ServiceMonitorDefinition (SERVICENAME, PORT, TIMEOUT, FAILURETHRESHOLD, AUTODISC, DOWNSEVERITY) VALUES (?,?,?,?,?,?)"))//No I18N
		{
			ps.setString(1, serviceName);
			ps.setInt(2, port);
			ps.setInt(3, timeOut);
			ps.setInt(4, failureThreshold);
			ps.setBoolean(5, autoDisc);
			ps.setInt(6, downSeverity);
			ps.executeUpdate();
		}
	}
}
