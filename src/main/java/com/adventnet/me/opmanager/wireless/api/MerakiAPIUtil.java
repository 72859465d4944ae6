package com.adventnet.me.opmanager.wireless.api;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.server.api.APIDBUtil;
import com.adventnet.me.opmanager.utils.OpManagerLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Lookups of the cloud-managed devices for the web client and the other modules: the devices
 * (MerakiDeviceDetails), their networks (MerakiCtrlrNetworkDetails) and the uplinks of the
 * appliances (MerakiUplinkDetails).
 */
public class MerakiAPIUtil
{
	private static final MerakiAPIUtil INSTANCE = new MerakiAPIUtil();

	public static MerakiAPIUtil getInstance()
	{
		return INSTANCE;
	}

	/** The time (ms) as day, month, year and time of day. */
	public String getTimeFormat(long time)
	{
		return new SimpleDateFormat("dd MMM yyyy HH:mm:ss").format(new Date(time));//No I18N
	}

	private static String marks(int n)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++)
		{
			sb.append(i == 0 ? "?" : ",?");
		}
		return sb.toString();
	}

	private static List<String> firstColumn(String sql, Object... params)
	{
		List<String> values = new ArrayList<String>();
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement(sql))
		{
			for (int i = 0; i < params.length; i++)
			{
				ps.setObject(i + 1, params[i]);
			}
			try (ResultSet rs = ps.executeQuery())
			{
				while (rs.next())
				{
					String v = rs.getString(1);
					if (v != null && !values.contains(v))
					{
						values.add(v);
					}
				}
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.WIRELESS_ERR.log("MerakiAPIUtil : query failed : " + sql + " : " + e, 1);//No I18N
		}
		return values;
	}

	/** The controllers of the devices (by device name), each once. */
	public List<String> getMerakiControllerNameForDevice(String[] deviceNames)
	{
		if (deviceNames == null || deviceNames.length == 0)
		{
			return new ArrayList<String>();
		}
		return firstColumn("SELECT CONTROLLERMONAME FROM MerakiDeviceDetails WHERE DEVICEMONAME IN (" + marks(deviceNames.length) + ")", (Object[]) deviceNames);//No I18N
	}

	/** The appliances (device names) the uplinks (by name) belong to, each once. */
	public List<String> getParentDeviceForUplink(String[] uplinkNames)
	{
		if (uplinkNames == null || uplinkNames.length == 0)
		{
			return new ArrayList<String>();
		}
		return firstColumn("SELECT d.DEVICEMONAME FROM MerakiUplinkDetails u INNER JOIN ManagedObject mo ON mo.MOID=u.MOID"//No I18N
				+ " INNER JOIN MerakiDeviceDetails d ON d.SERIALNUMBER=u.PARENTSERIALNUMBER WHERE mo.NAME IN (" + marks(uplinkNames.length) + ")", (Object[]) uplinkNames);//No I18N
	}

	/**
	 * The uplinks (by name) that the user of the request may see: those whose appliance lies in
	 * the user's scope (APIDBUtil.isAuthorised), in the given order.
	 */
	public List<String> getMerakiUplinkOfScopedUser(List<String> uplinkNames)
	{
		List<String> scoped = new ArrayList<String>();
		for (String uplink : uplinkNames)
		{
			List<String> devices = getParentDeviceForUplink(new String[]{uplink});
			boolean authorised = !devices.isEmpty();
			for (String device : devices)
			{
				authorised = authorised && APIDBUtil.getInstance().isAuthorised(device);
			}
			if (authorised)
			{
				scoped.add(uplink);
			}
		}
		return scoped;
	}

	/**
	 * The networks of the controller (network name to its row: NETWORKNAME, NETWORKID,
	 * NWPRODUCTTYPES, ...), of one network id or one product type when given.
	 */
	public Map<String, Properties> getMerakiNetworkList(String controllerName, String networkId, String productType)
	{
		Map<String, Properties> networks = new LinkedHashMap<String, Properties>();
		StringBuilder sql = new StringBuilder("SELECT * FROM MerakiCtrlrNetworkDetails WHERE CONTROLLERMONAME=?");//No I18N
		List<Object> params = new ArrayList<Object>();
		params.add(controllerName);
		if (networkId != null)
		{
			sql.append(" AND NETWORKID=?");//No I18N
			params.add(networkId);
		}
		if (productType != null)
		{
			sql.append(" AND NWPRODUCTTYPES LIKE ?");//No I18N
			params.add("%" + productType + "%");
		}
		for (Properties row : rows(sql.toString(), params.toArray()))
		{
			networks.put(row.getProperty("NETWORKMONAME"), row);//No I18N
		}
		return networks;
	}

	/** The device's row with its network's (column names in upper case); null when the device is unknown. */
	public Properties getMerakiDeviceDetails(String deviceName)
	{
		List<Properties> rows = rows("SELECT n.*, d.* FROM MerakiDeviceDetails d LEFT JOIN MerakiCtrlrNetworkDetails n ON n.NETWORKMONAME=d.NETWORKMONAME WHERE d.DEVICEMONAME=?", deviceName);//No I18N
		return rows.isEmpty() ? null : rows.get(0);
	}

	private static List<Properties> rows(String sql, Object... params)
	{
		List<Properties> rows = new ArrayList<Properties>();
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement(sql))
		{
			for (int i = 0; i < params.length; i++)
			{
				ps.setObject(i + 1, params[i]);
			}
			try (ResultSet rs = ps.executeQuery())
			{
				ResultSetMetaData md = rs.getMetaData();
				while (rs.next())
				{
					Properties row = new Properties();
					for (int i = 1; i <= md.getColumnCount(); i++)
					{
						Object v = rs.getObject(i);
						if (v != null)
						{
							row.setProperty(md.getColumnLabel(i).toUpperCase(), v.toString());
						}
					}
					rows.add(row);
				}
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.WIRELESS_ERR.log("MerakiAPIUtil : query failed : " + sql + " : " + e, 1);//No I18N
		}
		return rows;
	}
}
