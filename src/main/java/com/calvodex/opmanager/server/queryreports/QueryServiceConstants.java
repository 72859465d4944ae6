package com.calvodex.opmanager.server.queryreports;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Names a query report may use for its period-split statistics tables inside %{...}% blocks: an
 * alias (RawData, HourlyData, DailyData, ...) or the table family itself. Archive families are found
 * per period through the dynamic table handler, raw families (split per day) through the report
 * utilities.
 */
public class QueryServiceConstants
{
	/** ReportDefinition TYPE of a query report. */
	public static final Long reportType = 10L;

	/** Archive table families whose tables for a period the dynamic table handler lists. */
	public static final Set<String> supportedRecursiveVariables = Collections.unmodifiableSet(new HashSet<String>(Arrays.asList(
			"STATSDATA_HOURLY", "STATSDATA_DAILY", "ProcessStatisticsHourly", "ProcessStatisticsDaily")));//No I18N

	/** Raw table families, one table per day. */
	public static final Set<String> RAW_TABLES = Collections.unmodifiableSet(new HashSet<String>(Arrays.asList("STATSDATA")));//No I18N

	/** Alias used in a query to the table family it stands for. */
	public static final Map<String, String> ALIASNAME_VS_LOOKUPTABLENAME;
	/** Table families that may be combined in one block (walked in step, period by period), with the prefix of their tables. */
	public static final Map<String, String> LOOKUPTABLENAME_PREFIX;
	static
	{
		Map<String, String> aliases = new HashMap<String, String>();
		aliases.put("RawData", "STATSDATA");//No I18N
		aliases.put("HourlyData", "STATSDATA_HOURLY");//No I18N
		aliases.put("DailyData", "STATSDATA_DAILY");//No I18N
		aliases.put("ProcessHourlyData", "ProcessStatisticsHourly");//No I18N
		aliases.put("ProcessDailyData", "ProcessStatisticsDaily");//No I18N
		ALIASNAME_VS_LOOKUPTABLENAME = Collections.unmodifiableMap(aliases);
		Map<String, String> prefixes = new HashMap<String, String>();
		for (String family : supportedRecursiveVariables)
		{
			prefixes.put(family, family);
		}
		LOOKUPTABLENAME_PREFIX = Collections.unmodifiableMap(prefixes);
	}
}
