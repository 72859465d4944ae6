package com.adventnet.me.opmanager.server.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.me.opmanager.server.cache.DeviceCache;
import com.me.opmanager.server.cache.DeviceCacheHandler;

/**
 * Availability helpers: the length of the down period that a device just left (kept until the
 * device-up alarm takes it), and the high-availability pairs of HAMonitoringDetails (a primary
 * device and the secondary address polled with it).
 */
public class AvailabilityUtil
{
	private static final AvailabilityUtil INSTANCE = new AvailabilityUtil();

	private final Map<Long, String> currDownDurations = new ConcurrentHashMap<Long, String>();

	private AvailabilityUtil()
	{
	}

	public static AvailabilityUtil getInstance()
	{
		return INSTANCE;
	}

	/** Keeps the length of the down period that just ended for the element, as text (e.g. 1h 5m 3s). */
	public void putCurrDownDuration(long elementId, long durationMillis)
	{
		long secs = Math.max(0, durationMillis / 1000);
		StringBuilder sb = new StringBuilder();
		if (secs >= 3600)
		{
			sb.append(secs / 3600).append("h "); //No I18N
		}
		if (secs >= 60)
		{
			sb.append((secs % 3600) / 60).append("m "); //No I18N
		}
		sb.append(secs % 60).append('s');
		currDownDurations.put(elementId, sb.toString());
	}

	/** The length of the element's last down period, once; null when none was kept. */
	public String popCurrDownDuration(long elementId)
	{
		return currDownDurations.remove(elementId);
	}

	/** The cached primary device of the HA pair whose secondary has that address; null when none. */
	public DeviceCache getHAPairedDevice(String secondaryIP)
	{
		try (Connection conn = RelationalAPI.getInstance().getConnection();
				PreparedStatement ps = conn.prepareStatement("SELECT PRIMARYMOID FROM HAMonitoringDetails WHERE SECONDARYIP = ? AND PRIMARYMOID <> SECONDARYMOID")) //No I18N
		{
			ps.setString(1, secondaryIP);
			try (ResultSet rs = ps.executeQuery())
			{
				return rs.next() ? DeviceCacheHandler.getInstance().getDevice(Long.valueOf(rs.getLong(1))) : null;
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "AvailabilityUtil : cannot read the HA pair of " + secondaryIP, e); //No I18N
			return null;
		}
	}

	/** Removes the HA pairing of the primary device. */
	public void removeHAMonitoringDetails(Long primaryMoID)
	{
		try (Connection conn = RelationalAPI.getInstance().getConnection();
				PreparedStatement ps = conn.prepareStatement("DELETE FROM HAMonitoringDetails WHERE PRIMARYMOID = ?")) //No I18N
		{
			ps.setLong(1, primaryMoID);
			ps.executeUpdate();
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "AvailabilityUtil : cannot remove the HA pairing of " + primaryMoID, e); //No I18N
		}
	}
}
