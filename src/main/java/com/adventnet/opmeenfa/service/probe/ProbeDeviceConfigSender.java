package com.adventnet.opmeenfa.service.probe;

import com.adventnet.db.api.RelationalAPI;
import com.me.opmanager.extranet.remote.communication.fw.NOCServerCommAPI;

import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A probe sends the flow device rows that changed on it (sensors, flow interfaces) to its central
 * server at once, as serialized lists of column maps, over the central server's data transfer
 * address with the probe's key.
 */
public class ProbeDeviceConfigSender
{
	private static final Logger LOGGER = Logger.getLogger("com.adventnet.opmeenfa");
	private static final ProbeDeviceConfigSender INSTANCE = new ProbeDeviceConfigSender();
	/** The key column of each table whose rows are sent. */
	private static final HashMap<String, String> KEY_COLUMN = new HashMap<String, String>();
	static
	{
		KEY_COLUMN.put("NetFlow_Sensor", "SENSOR_ID");
		KEY_COLUMN.put("NetFlow_Interface", "INTERFACE_ID");
	}

	public static ProbeDeviceConfigSender getInstance()
	{
		return INSTANCE;
	}

	/** Reads the rows of the given ids of table and sends them to the central server; false when they were not taken. */
	public boolean sendDeviceDetailsImmediately(String table, Long[] ids)
	{
		String key = KEY_COLUMN.get(table);
		if (key == null || ids == null || ids.length == 0)
		{
			return false;
		}
		ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
		try (Connection con = RelationalAPI.getInstance().getConnection();
			PreparedStatement ps = con.prepareStatement("select * from " + table + " where " + key + " = ?"))
		{
			for (Long id : ids)
			{
				if (id == null)
				{
					continue;
				}
				ps.setLong(1, id);
				try (ResultSet rs = ps.executeQuery())
				{
					ResultSetMetaData md = rs.getMetaData();
					while (rs.next())
					{
						HashMap<String, Object> row = new HashMap<String, Object>();
						for (int i = 1; i <= md.getColumnCount(); i++)
						{
							row.put(md.getColumnName(i).toUpperCase(), rs.getObject(i));
						}
						rows.add(row);
					}
				}
			}
		}
		catch (Exception e)
		{
			LOGGER.log(Level.WARNING, "could not read " + table, e);
			return false;
		}
		HashMap<String, Object> msg = new HashMap<String, Object>();
		msg.put("TABLE", table);
		msg.put("ROWS", rows);
		msg.put("PROBE_ID", Long.valueOf(NOCServerCommAPI.getInstance().getProbeID()));
		return send(msg);
	}

	private boolean send(HashMap<String, Object> msg)
	{
		NOCServerCommAPI api = NOCServerCommAPI.getInstance();
		if (api.getNOCServerName() == null)
		{
			LOGGER.info("No central server is set; the device details are not sent");
			return false;
		}
		HttpURLConnection con = null;
		try
		{
			con = (HttpURLConnection) new URL(api.getNOCProtocol() + "://" + api.getNOCServerName() + ":" + api.getNOCServerPort() + "/servlets/EEDataTransfer").openConnection();
			con.setConnectTimeout(30000);
			con.setReadTimeout(60000);
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "binary/x-java-serialized");
			con.setRequestProperty("eeAuthKey", api.getAuthKey());
			try (ObjectOutputStream out = new ObjectOutputStream(con.getOutputStream()))
			{
				out.writeObject(msg);
			}
			return con.getResponseCode() == 200;
		}
		catch (Exception e)
		{
			LOGGER.log(Level.INFO, "device details of " + msg.get("TABLE") + " not sent to the central server", e);
			return false;
		}
		finally
		{
			if (con != null)
			{
				con.disconnect();
			}
		}
	}
}
