package com.adventnet.me.opmanager.server.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Report results kept per logical group, so that a report over a group is not computed again
 * while the group stays the same; a change of the group's members drops them.
 */
public class OpmanagerReportCache
{
	private static final OpmanagerReportCache INSTANCE = new OpmanagerReportCache();

	private final Map<Long, Map<String, Object>> groupReports = new ConcurrentHashMap<Long, Map<String, Object>>();

	public static OpmanagerReportCache getInstance()
	{
		return INSTANCE;
	}

	/** The members of the group changed (or it was deleted): its kept report results are dropped. */
	public void handleGroupModification(Long groupID)
	{
		if (groupID != null)
		{
			groupReports.remove(groupID);
		}
	}
}
