package com.adventnet.netflow.flow.util;

import com.adventnet.netflow.utils.DBQueryUtil;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The interface groups that flow alert profiles watch, kept in memory: for each group its speed,
 * its device kind and the interfaces (devices of BussDeviceMap) it holds, so that the alerting
 * finds a group's interfaces and speed without reading the database per flow.
 */
public class AlertGroupManager
{
	private static final AlertGroupManager INSTANCE = new AlertGroupManager();
	private final Map<Long, long[]> groupSpeedAndType = new ConcurrentHashMap<Long, long[]>();
	private final Map<Long, Set<Long>> groupDevices = new ConcurrentHashMap<Long, Set<Long>>();

	public static AlertGroupManager getSingletonInstance()
	{
		return INSTANCE;
	}

	/** Loads a group (its speed, device kind and current interfaces) for the alert profiles. */
	public void loadAllInterfacesAlertProfiles(long groupID, long speed, long devType)
	{
		LinkedList<Object> p = new LinkedList<Object>();
		p.add(Long.valueOf(groupID));
		Set<Long> devices = new HashSet<Long>();
		for (Object id : DBQueryUtil.getInstance().executeQueryForSingleColumn("select DEVICE_ID from BussDeviceMap where BUSS_ID = ?", p))
		{
			devices.add(Long.valueOf(String.valueOf(id)));
		}
		groupSpeedAndType.put(groupID, new long[]{speed, devType});
		groupDevices.put(groupID, Collections.unmodifiableSet(devices));
	}

	/** Forgets a group that was deleted or is about to be reloaded. */
	public void deleteBussFromMemory(long groupID)
	{
		groupSpeedAndType.remove(groupID);
		groupDevices.remove(groupID);
	}
}
