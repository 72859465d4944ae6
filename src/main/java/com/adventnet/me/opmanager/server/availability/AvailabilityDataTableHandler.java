package com.adventnet.me.opmanager.server.availability;

import java.util.ArrayList;
import java.util.List;

/**
 * Which availability tables (ElementAvailabilityHourly, DownTime, ...) hold the data of a
 * period. This server keeps each of them as one table, not split by time, so a period is held
 * by the base table itself; an empty or reversed period by none.
 */
public class AvailabilityDataTableHandler
{
	private static final AvailabilityDataTableHandler INSTANCE = new AvailabilityDataTableHandler();

	public static AvailabilityDataTableHandler getInstance()
	{
		return INSTANCE;
	}

	public List<String> getTableListForTimeFrame(Long startTime, Long endTime, String baseTable)
	{
		List<String> tables = new ArrayList<String>();
		if (baseTable != null && startTime != null && endTime != null && startTime.longValue() <= endTime.longValue())
		{
			tables.add(baseTable);
		}
		return tables;
	}
}
