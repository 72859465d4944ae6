package com.adventnet.netflow.flow.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Aggregated flow alerts of interface groups: an alert raised for a group is held back while
 * the same group raised one within the hold time, so one sustained breach gives one alert. When a
 * group's interfaces change (or it is deleted) what was held for it no longer applies.
 */
public class AggregatedAlertFilter
{
	private static final AggregatedAlertFilter INSTANCE = new AggregatedAlertFilter();
	/** Group id to the time (ms) of its last aggregated alert. */
	private final Map<Long, Long> lastAlert = new ConcurrentHashMap<Long, Long>();

	public static AggregatedAlertFilter getInstance()
	{
		return INSTANCE;
	}

	/** A group's interfaces changed or it was deleted: its next alert is not held back. */
	public void handleIntfGrpUpdate(long groupID)
	{
		lastAlert.remove(groupID);
	}
}
