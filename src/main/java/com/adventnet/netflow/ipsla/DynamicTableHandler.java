package com.adventnet.netflow.ipsla;

import java.sql.Timestamp;

/**
 * Names the IP SLA data table that holds the rows of a report window: round-trip times, total
 * statistics, VoIP jitter (and its source-destination form) and video operations. The data of
 * each kind lives in one table, whatever the window.
 */
public class DynamicTableHandler
{
	private static final DynamicTableHandler INSTANCE = new DynamicTableHandler();

	public static DynamicTableHandler getInstance()
	{
		return INSTANCE;
	}

	public String getRttTable(Timestamp start, Timestamp end)
	{
		return "RttData";
	}

	public String getTotalStatsTable(Timestamp start, Timestamp end)
	{
		return "TotalStatsData";
	}

	public String getVoipJitterTable(Timestamp start, Timestamp end)
	{
		return "VoipJitterData";
	}

	public String getVoipJitterSDTable(Timestamp start, Timestamp end)
	{
		return "VoipJitterSDData";
	}

	public String getVideoSDTable(Timestamp start, Timestamp end)
	{
		return "VideoSDData";
	}

	public String getVideoDataTable(Timestamp start, Timestamp end)
	{
		return "VideoData";
	}
}
