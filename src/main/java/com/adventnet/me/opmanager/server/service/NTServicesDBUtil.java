package com.adventnet.me.opmanager.server.service;

import com.adventnet.db.api.RelationalAPI;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/** The Windows services the devices are monitored for (NTServiceDefinition: id, display name, service name). */
public class NTServicesDBUtil
{
	private static final NTServicesDBUtil INSTANCE = new NTServicesDBUtil();

	public static NTServicesDBUtil getInstance()
	{
		return INSTANCE;
	}

	public boolean isServicePresent(String name, String serviceName) throws Exception
	{
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement("SELECT 1 FROM NTServiceDefinition WHERE NAME = ? AND SERVICENAME = ?"))//No I18N
		{
			ps.setString(1, name);
			ps.setString(2, serviceName);
			try (ResultSet rs = ps.executeQuery())
			{
				return rs.next();
			}
		}
	}

	/** Adds the service under the id given (that of the central server); status 0 is a predefined service. */
	public void addService(String id, String name, String serviceName, int status) throws Exception
	{
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement("INSERT INTO NTServiceDefinition (ID, NAME, SERVICENAME, STATUS) VALUES (?,?,?,?)"))//No I18N
		{
			ps.setLong(1, Long.parseLong(id));
			ps.setString(2, name);
			ps.setString(3, serviceName);
			ps.setInt(4, status);
			ps.executeUpdate();
		}
	}
}
