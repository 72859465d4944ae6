package com.adventnet.me.opmanager.server.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.utils.OpManagerLogger;

/**
 * Counts of the devices the server manages.
 */
public class DeviceDetailsUtil
{
	/** The categories of the storage devices, which the storage licence counts instead. */
	private static final String[] STORAGE_CATEGORIES = {"TAPELIBRARY", "RAID", "FCSWITCH"};//No I18N

	/**
	 * The managed devices (nodes of the topology whose ManagedObject is MANAGED) of each probe
	 * (ManagedObject.PROBEID), storage devices left out; probes without such devices are absent.
	 */
	public static Map<Long, Integer> getProbeVsOPMManagedDeviceCountExcludingStorage()
	{
		Map<Long, Integer> counts = new HashMap<Long, Integer>();
		String sql = "SELECT ManagedObject.PROBEID, COUNT(*) FROM ManagedObject INNER JOIN TopoObject ON TopoObject.NAME=ManagedObject.NAME INNER JOIN OpManagerObject ON OpManagerObject.NAME=ManagedObject.NAME"//No I18N
				+ " WHERE TopoObject.ISNODE = TRUE AND ManagedObject.MANAGED = TRUE AND ManagedObject.PROBEID IS NOT NULL AND (OpManagerObject.CATEGORY IS NULL OR UPPER(OpManagerObject.CATEGORY) NOT IN (?, ?, ?)) GROUP BY ManagedObject.PROBEID";//No I18N
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement(sql))
		{
			for (int i = 0; i < STORAGE_CATEGORIES.length; i++)
			{
				ps.setString(i + 1, STORAGE_CATEGORIES[i]);
			}
			try (ResultSet rs = ps.executeQuery())
			{
				while (rs.next())
				{
					counts.put(rs.getLong(1), rs.getInt(2));
				}
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "DeviceDetailsUtil.getProbeVsOPMManagedDeviceCountExcludingStorage :: cannot count the devices", e);//No I18N
		}
		return counts;
	}
}
