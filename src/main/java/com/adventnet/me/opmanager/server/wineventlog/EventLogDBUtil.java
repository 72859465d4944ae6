package com.adventnet.me.opmanager.server.wineventlog;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.utils.OpManagerLogger;

/**
 * Data of the event-log monitoring of the devices: the category the events of a device are
 * raised under.
 */
public class EventLogDBUtil
{
	private static final EventLogDBUtil INSTANCE = new EventLogDBUtil();

	private EventLogDBUtil()
	{
	}

	public static EventLogDBUtil getInstance()
	{
		return INSTANCE;
	}

	/** The device's category (OpManagerObject.CATEGORY); "Unknown" when the device has none. */
	public String getCategoryForDevice(String deviceName)
	{
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement("SELECT CATEGORY FROM OpManagerObject WHERE NAME = ?"))//No I18N
		{
			ps.setString(1, deviceName);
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
			OpManagerLogger.printErr(2, "EventLogDBUtil.getCategoryForDevice :: cannot read the category of " + deviceName, e);//No I18N
		}
		return "Unknown";//No I18N
	}
}
