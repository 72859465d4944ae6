package com.adventnet.me.opmanager.server.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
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
				PreparedStatement ps = conn.prepareStatement("SELECT PRIMARYMOID FROM HAMonitoringDetails WHERE SECONDARYIP = ? AND (SECONDARYMOID IS NULL OR PRIMARYMOID <> SECONDARYMOID)")) //No I18N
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

	/**
	 * Stores the HA pairing of the primary device (the secondary, the last polled state of each,
	 * 1 up and 2 down, and the mode) and gives it to the cached devices of the pair, whose states
	 * the next poll compares with. A new pairing replaces any earlier one of the primary; an
	 * existing one is updated. With cacheOnly the table is left as it is.
	 */
	public void updateHAMonitoringDetails(Long primaryMoID, String primaryName, Long secondaryMoID, String secondaryIP, int primaryState, int secondaryState, int mode, boolean isNewPair, boolean cacheOnly)
	{
		if (!cacheOnly)
		{
			try (Connection conn = RelationalAPI.getInstance().getConnection())
			{
				int updated = 0;
				if (isNewPair)
				{
					try (PreparedStatement ps = conn.prepareStatement("DELETE FROM HAMonitoringDetails WHERE PRIMARYMOID = ?")) //No I18N
					{
						ps.setLong(1, primaryMoID);
						ps.executeUpdate();
					}
				}
				else
				{
					try (PreparedStatement ps = conn.prepareStatement("UPDATE HAMonitoringDetails SET SECONDARYMOID = ?, SECONDARYIP = ?, PRIMARYSTATE = ?, SECONDARYSTATE = ?, MODE = ? WHERE PRIMARYMOID = ?")) //No I18N
					{
						ps.setObject(1, secondaryMoID);
						ps.setString(2, secondaryIP);
						ps.setInt(3, primaryState);
						ps.setInt(4, secondaryState);
						ps.setInt(5, mode);
						ps.setLong(6, primaryMoID);
						updated = ps.executeUpdate();
					}
				}
				if (updated == 0)
				{
					try (PreparedStatement ps = conn.prepareStatement("INSERT INTO HAMonitoringDetails (PRIMARYMOID, SECONDARYMOID, SECONDARYIP, PRIMARYSTATE, SECONDARYSTATE, MODE) VALUES (?, ?, ?, ?, ?, ?)")) //No I18N
					{
						ps.setLong(1, primaryMoID);
						ps.setObject(2, secondaryMoID);
						ps.setString(3, secondaryIP);
						ps.setInt(4, primaryState);
						ps.setInt(5, secondaryState);
						ps.setInt(6, mode);
						ps.executeUpdate();
					}
				}
			}
			catch (Exception e)
			{
				OpManagerLogger.printErr(1, "AvailabilityUtil : cannot store the HA pairing of " + primaryName, e); //No I18N
				return;
			}
		}
		try
		{
			Row row = new Row("HAMonitoringDetails"); //No I18N
			row.set("PRIMARYMOID", primaryMoID);
			row.set("SECONDARYMOID", secondaryMoID);
			row.set("SECONDARYIP", secondaryIP);
			row.set("PRIMARYSTATE", Integer.valueOf(primaryState));
			row.set("SECONDARYSTATE", Integer.valueOf(secondaryState));
			row.set("MODE", Integer.valueOf(mode));
			DataObject dataObj = new WritableDataObject();
			dataObj.addRow(row);
			DeviceCacheHandler.getInstance().updateHADeviceDetails(primaryName, dataObj);
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "AvailabilityUtil : cannot cache the HA pairing of " + primaryName, e); //No I18N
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
