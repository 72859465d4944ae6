package com.adventnet.me.opmanager.server.availability;

import java.sql.Timestamp;
import java.util.List;

/**
 * The period of an availability query: its start and end, the availability table it reads
 * (ElementAvailabilityHourly, ElementAvailabilityDaily, DownTime) and the tables of that kind
 * that hold the period.
 */
public class TimeObject
{
	public Timestamp startTime = null;
	public Timestamp endTime = null;
	public String tableName = null;
	public List<String> tablesList = null;
}
