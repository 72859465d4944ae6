package com.adventnet.me.opmanager.server.dataarchiver;

import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;

/**
 * How long collected data is kept before the clean-up removes it: 1 the raw values, 2 the hourly
 * values, 3 the daily values. The days come from the system settings RAW_DATA_RETENTION_DAYS,
 * HOURLY_DATA_RETENTION_DAYS and DAILY_DATA_RETENTION_DAYS (7, 30 and 365 when not set).
 */
public class DataMgmtHandler
{
	private static final long ONE_DAY = 24L * 60 * 60 * 1000;
	private static final String[] SETTINGS = {"RAW_DATA_RETENTION_DAYS", "HOURLY_DATA_RETENTION_DAYS", "DAILY_DATA_RETENTION_DAYS"};//No I18N
	private static final int[] DEFAULT_DAYS = {7, 30, 365};

	private static final DataMgmtHandler INSTANCE = new DataMgmtHandler();

	private DataMgmtHandler()
	{
	}

	public static DataMgmtHandler getInstance()
	{
		return INSTANCE;
	}

	/** The time the data of the level (1 raw, 2 hourly, 3 daily) is kept, in milliseconds. */
	public long getCleanupInterval(int level)
	{
		if (level < 1 || level > SETTINGS.length)
		{
			throw new IllegalArgumentException("No data level " + level);//No I18N
		}
		int days = DEFAULT_DAYS[level - 1];
		Object set = OpManagerServerUtil.systemSettingsProps.get(SETTINGS[level - 1]);
		if (set != null)
		{
			try
			{
				days = Integer.parseInt(set.toString().trim());
			}
			catch (NumberFormatException e)
			{
				days = DEFAULT_DAYS[level - 1];
			}
		}
		return days * ONE_DAY;
	}
}
