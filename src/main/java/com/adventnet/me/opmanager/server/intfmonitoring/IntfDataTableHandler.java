package com.adventnet.me.opmanager.server.intfmonitoring;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.adventnet.me.opmanager.server.dynamictables.DynamicTableHandler;

/**
 * The tables of the interfaces' collected data (the family IFHCRAWDATA of the raw 64-bit
 * counter samples, see DynamicTableHandler). The hourly and daily summaries are the families
 * IfHCHourly and IfHCDaily: each archive T of them is a pair of tables, IfHCHourlySUM_T of the
 * summed values and IfHCHourlyRATE_T of the rates.
 */
public class IntfDataTableHandler
{
	public static final String IFHC_RAW_TABLE = "IFHCRAWDATA";//No I18N

	/** Keys of the families in the reports' table maps. */
	public static final String IFHC_RAW = "IfHCRaw";//No I18N
	public static final String IFHC_HOURLY = "IfHCHourly";//No I18N
	public static final String IFHC_DAILY = "IfHCDaily";//No I18N

	private static final long ONE_DAY = 24L * 60 * 60 * 1000;

	private static final IntfDataTableHandler INSTANCE = new IntfDataTableHandler();

	private IntfDataTableHandler()
	{
	}

	public static IntfDataTableHandler getInstance()
	{
		return INSTANCE;
	}

	/** The raw table the interface samples are now written to. */
	public String getIfHCRaw()
	{
		return DynamicTableHandler.getInstance().getCurrentTable(IFHC_RAW_TABLE);
	}

	/**
	 * The one family that lasts for the period, as the stats tables are chosen: the daily
	 * summaries beyond 30 days (unless a time window needs the hours), the hourly ones beyond a day
	 * or when raw tables are not allowed, else the raw samples. The map holds that family's key
	 * (IfHCRaw, IfHCHourly, IfHCDaily) to its archives of the period, newest first; it is empty
	 * when the family has none.
	 */
	public Map selectLastingTableForReports(long startTime, long endTime, boolean timeWindow, boolean rawAllowed)
	{
		long span = endTime - startTime;
		String family;
		String lookup;
		if (span > 30 * ONE_DAY && !timeWindow)
		{
			family = IFHC_DAILY;
			lookup = IFHC_DAILY;
		}
		else if (span > ONE_DAY || !rawAllowed)
		{
			family = IFHC_HOURLY;
			lookup = IFHC_HOURLY;
		}
		else
		{
			family = IFHC_RAW;
			lookup = IFHC_RAW_TABLE;
		}
		Map tables = new HashMap();
		List archives = DynamicTableHandler.getInstance().getTables(lookup, startTime, endTime);
		if (!archives.isEmpty())
		{
			tables.put(family, archives);
		}
		return tables;
	}

	/** As selectLastingTableForReports; without dailyAllowed a period beyond 30 days still reads the hourly summaries. */
	public Map selectLastingTableForReports(long startTime, long endTime, boolean timeWindow, boolean rawAllowed, boolean dailyAllowed)
	{
		return selectLastingTableForReports(startTime, endTime, timeWindow || !dailyAllowed, rawAllowed);
	}

	/**
	 * The tables to read of a map of selectLastingTableForReports: the rate tables (rate) or the
	 * sum tables of each summary archive; the raw tables themselves for the raw family, which has
	 * no rate tables.
	 */
	public List getTableList(Map tables, boolean rate)
	{
		List<String> names = new ArrayList<String>();
		for (Object key : tables.keySet())
		{
			String family = key.toString();
			for (Object archive : (List) tables.get(key))
			{
				if (IFHC_RAW.equals(family))
				{
					names.add(archive.toString());
				}
				else
				{
					names.add(family + (rate ? "RATE_" : "SUM_") + archive);//No I18N
				}
			}
		}
		return names;
	}
}
