package com.adventnet.me.opmanager.server.statuspoll;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.server.poll.OpManagerDataCollector;
import com.adventnet.me.opmanager.utils.OpManagerLogger;

/**
 * How the status polls of the devices raise their alarms. Server wide (DevicePollingSettings):
 * after how many failed polls in a row a device gets its attention (ONE POLL), trouble (THREE POLL)
 * and critical (DEVICE DOWN) alarm, -1 where that alarm is off, and the messages of the three
 * ("$n" stands for the count). Per device (DevicePollingConfig): the severity each of the three
 * alarms raises on that device, 0 where it keeps its own.
 */
public class DevicePollingConfigurations
{
	public static int attentionPollCount = -1;
	public static int troublePollCount = -1;
	public static int criticalPollCount = -1;
	public static String attentionMsg = null;
	public static String troubleMsg = null;
	public static String criticalMsg = null;

	private final long moID;
	private final int attentionSeverity;
	private final int troubleSeverity;
	private final int criticalSeverity;

	DevicePollingConfigurations(long moID, int attentionSeverity, int troubleSeverity, int criticalSeverity)
	{
		this.moID = moID;
		this.attentionSeverity = attentionSeverity;
		this.troubleSeverity = troubleSeverity;
		this.criticalSeverity = criticalSeverity;
	}

	public long getMoID()
	{
		return moID;
	}

	/**
	 * The severity the device's alarm of a level takes: the level is given by the severity the
	 * poll count reached (critical, major for trouble, minor for attention).
	 */
	public int mapSeverity(int severity, int critical, int major, int minor)
	{
		int mapped = 0;
		if (severity == critical)
		{
			mapped = criticalSeverity;
		}
		else if (severity == major)
		{
			mapped = troubleSeverity;
		}
		else if (severity == minor)
		{
			mapped = attentionSeverity;
		}
		return mapped > 0 ? mapped : severity;
	}

	/**
	 * Loads the server-wide settings when they are not loaded yet, and the configuration of the
	 * device into OpManagerDataCollector.pollConfigMap (removed when the device has none).
	 * @return the device's configuration, or null
	 */
	public static DevicePollingConfigurations getDevicePollingConfigurations(String moName)
	{
		if (attentionPollCount == -1 && troublePollCount == -1 && criticalPollCount == -1)
		{
			loadSettings();
		}
		DevicePollingConfigurations config = null;
		try (Connection con = RelationalAPI.getInstance().getConnection();
				PreparedStatement ps = con.prepareStatement("SELECT c.MOID, c.ATTENTION_SEVERITY, c.TROUBLE_SEVERITY, c.CRITICAL_SEVERITY FROM DevicePollingConfig c INNER JOIN ManagedObject m ON m.MOID = c.MOID WHERE m.NAME = ?"))//No I18N
		{
			ps.setString(1, moName);
			try (ResultSet rs = ps.executeQuery())
			{
				if (rs.next())
				{
					config = new DevicePollingConfigurations(rs.getLong(1), rs.getInt(2), rs.getInt(3), rs.getInt(4));
				}
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "DevicePollingConfigurations :: cannot read the polling configuration of " + moName, e);//No I18N
		}
		if (config != null)
		{
			OpManagerDataCollector.getInstance().pollConfigMap.put(moName, config);
		}
		else
		{
			OpManagerDataCollector.getInstance().pollConfigMap.remove(moName);
		}
		return config;
	}

	/** Reads the server-wide poll counts and messages; they stay -1 (no alarms) without a row. */
	public static synchronized void loadSettings()
	{
		try (Connection con = RelationalAPI.getInstance().getConnection();
				PreparedStatement ps = con.prepareStatement("SELECT ATTENTION_POLLCOUNT, TROUBLE_POLLCOUNT, CRITICAL_POLLCOUNT, ATTENTION_MSG, TROUBLE_MSG, CRITICAL_MSG FROM DevicePollingSettings ORDER BY ID");//No I18N
				ResultSet rs = ps.executeQuery())
		{
			if (rs.next())
			{
				attentionPollCount = rs.getInt(1);
				troublePollCount = rs.getInt(2);
				criticalPollCount = rs.getInt(3);
				attentionMsg = rs.getString(4);
				troubleMsg = rs.getString(5);
				criticalMsg = rs.getString(6);
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "DevicePollingConfigurations :: cannot read the device polling settings", e);//No I18N
		}
	}
}
