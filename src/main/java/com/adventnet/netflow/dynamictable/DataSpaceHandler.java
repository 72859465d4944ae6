package com.adventnet.netflow.dynamictable;

import com.adventnet.db.api.RelationalAPI;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The data spaces of the flow data: each flow device (interface, IP group, wireless controller,
 * ...) stores its flow tables in one data space, a set of tables named after it (for example
 * FileMetaTable_NFA1). The kind of a data space is the prefix of its name: NFA interfaces, IPG IP
 * groups, WLC wireless controllers, WSG wireless SSID groups, AS autonomous systems. Which device
 * lies in which data space is kept in NFA_DataSpaceMap; a device not in it lies in the first data
 * space of interfaces, NFA1.
 */
public class DataSpaceHandler
{
	private static final Logger LOGGER = Logger.getLogger("com.adventnet.netflow");
	private static final String DEFAULT_DATASPACE = "NFA1";
	private static DataSpaceHandler instance = null;

	private DataSpaceHandler()
	{
	}

	public static synchronized DataSpaceHandler getSingletonInstance()
	{
		if (instance == null)
		{
			instance = new DataSpaceHandler();
		}
		return instance;
	}

	public String[] getIntfDataSpace()
	{
		return getDataSpaces("NFA");
	}

	public String[] getIPGDataSpaceList()
	{
		return getDataSpaces("IPG");
	}

	public String[] getwlcDataSpaceList()
	{
		return getDataSpaces("WLC");
	}

	public String[] getWSGDataSpaceList()
	{
		return getDataSpaces("WSG");
	}

	public String[] getASDataSpace()
	{
		return getDataSpaces("AS");
	}

	/** The data space of a device (interface, IP group or business view id). */
	public String getDataSpace(long deviceID)
	{
		try (Connection con = RelationalAPI.getInstance().getConnection();
			PreparedStatement ps = con.prepareStatement("select DS_NAME from NFA_DataSpaceMap where DEVICE_ID = ?"))
		{
			ps.setLong(1, deviceID);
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
			LOGGER.log(Level.WARNING, "could not read the data space of " + deviceID, e);
		}
		return DEFAULT_DATASPACE;
	}

	/** The data spaces in use whose names start with the given kind, in name order. */
	private String[] getDataSpaces(String kind)
	{
		ArrayList<String> list = new ArrayList<String>();
		try (Connection con = RelationalAPI.getInstance().getConnection();
			PreparedStatement ps = con.prepareStatement("select distinct DS_NAME from NFA_DataSpaceMap where DS_NAME like ? order by DS_NAME"))
		{
			ps.setString(1, kind + "%");
			try (ResultSet rs = ps.executeQuery())
			{
				while (rs.next())
				{
					list.add(rs.getString(1));
				}
			}
		}
		catch (Exception e)
		{
			LOGGER.log(Level.WARNING, "could not read the " + kind + " data spaces", e);
		}
		return list.toArray(new String[0]);
	}
}
