package com.adventnet.me.opmanager.server.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.topodb.ManagedObject;
import com.calvodex.opmanager.server.monitor.MonitorHandler;

/**
 * What the server knows of a device from its system OID: its vendor, the category of its device
 * template (DevicePackageToCategory) and the monitors of that template (DevicePackageToGraph).
 * A discovery run also lists here the devices it found through WMI and CLI (by MOID).
 */
public class OIDDataUtil
{
	private static final OIDDataUtil INSTANCE = new OIDDataUtil();

	/** MOIDs of the devices the running discovery added through WMI; reset at each run. */
	public List wmiDevicesList = new ArrayList();

	/** MOIDs of the devices the running discovery added through CLI; reset at each run. */
	public List cliDevicesList = new ArrayList();

	private OIDDataUtil()
	{
	}

	public static OIDDataUtil getInstance()
	{
		return INSTANCE;
	}

	/** The vendor name of the device; empty when the device or its vendor is unknown. */
	public String getVendorName(String deviceName)
	{
		String vendor = OpManagerUtil.getVendorName(deviceName);
		return vendor == null ? "" : vendor;
	}

	/** The category of the device template of that type; "Unknown" when the template has none. */
	public String getCategoryName(String deviceType)
	{
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement("SELECT c.CATEGORYNAME FROM DevicePackage p INNER JOIN DevicePackageToCategory pc ON pc.DEVICETYPEID = p.DEVICETYPEID INNER JOIN CategoryDefinition c ON c.CATEGORYID = pc.CATEGORYID WHERE p.DEVICETYPE = ?"))//No I18N
		{
			ps.setString(1, deviceType);
			try (ResultSet rs = ps.executeQuery())
			{
				if (rs.next() && rs.getString(1) != null)
				{
					return rs.getString(1);
				}
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(2, "OIDDataUtil.getCategoryName :: cannot read the category of the type " + deviceType, e);//No I18N
		}
		return "Unknown";//No I18N
	}

	/**
	 * Gives the device the monitors of its device template (the polls are added) and returns the
	 * poll ids of the device's template monitors.
	 */
	public List<Long> addMonitorsInBulk(ManagedObject mo)
	{
		List<Long> pollIDs = new ArrayList<Long>();
		if (mo == null || mo.getType() == null)
		{
			return pollIDs;
		}
		List<Long> graphIDs = query("SELECT g.GRAPHID FROM DevicePackageToGraph g INNER JOIN DevicePackage p ON p.DEVICETYPEID = g.DEVICETYPEID WHERE p.DEVICETYPE = ?", mo.getType());//No I18N
		if (graphIDs.isEmpty())
		{
			return pollIDs;
		}
		if (!MonitorHandler.getInstance().associateMonitors(graphIDs.toArray(new Long[0]), new String[] {mo.getName()}, false))
		{
			OpManagerLogger.printLog(2, "OIDDataUtil.addMonitorsInBulk :: not all monitors of the type " + mo.getType() + " were added to " + mo.getName());//No I18N
		}
		return query("SELECT m.POLLID FROM GRAPHTOPOLLMAP m INNER JOIN PolledData pd ON pd.ID = m.POLLID WHERE pd.AGENT = ? AND m.GRAPHID IN (SELECT g.GRAPHID FROM DevicePackageToGraph g INNER JOIN DevicePackage p ON p.DEVICETYPEID = g.DEVICETYPEID WHERE p.DEVICETYPE = ?)", mo.getName(), mo.getType());//No I18N
	}

	/** Adds the monitors of its device template to a device that has none (rediscovery). */
	public void addPoll(ManagedObject mo)
	{
		addMonitorsInBulk(mo);
	}

	private static List<Long> query(String sql, String... values)
	{
		List<Long> ids = new ArrayList<Long>();
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement(sql))
		{
			for (int i = 0; i < values.length; i++)
			{
				ps.setString(i + 1, values[i]);
			}
			try (ResultSet rs = ps.executeQuery())
			{
				while (rs.next())
				{
					ids.add(rs.getLong(1));
				}
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(2, "OIDDataUtil :: query failed for " + values[0], e);//No I18N
		}
		return ids;
	}
}
