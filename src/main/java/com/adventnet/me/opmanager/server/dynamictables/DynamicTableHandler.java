package com.adventnet.me.opmanager.server.dynamictables;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.server.intfmonitoring.IntfDataTableHandler;
import com.adventnet.me.opmanager.server.report.ReportUtil;
import com.adventnet.me.opmanager.utils.OpManagerLogger;

/**
 * The archive tables of the data families (MetaTable: LOOKUPTABLENAME, ARCHIVETABLENAME,
 * FROMTIME, ENDTIME; ENDTIME -1 marks the table now written to). A family is registered with its
 * TableParams; the tables that hold data of a period are found here.
 */
public class DynamicTableHandler
{
	private static final DynamicTableHandler INSTANCE = new DynamicTableHandler();

	private static final String TABLES_SQL = "SELECT ARCHIVETABLENAME FROM MetaTable WHERE LOOKUPTABLENAME = ? AND FROMTIME < ? AND (ENDTIME > ? OR ENDTIME = -1) ORDER BY FROMTIME DESC";//No I18N

	private static final String CURRENT_SQL = "SELECT ARCHIVETABLENAME FROM MetaTable WHERE LOOKUPTABLENAME = ? AND ENDTIME = -1 ORDER BY FROMTIME DESC";//No I18N

	private static final String HOURLY_STATS_TABLE = "STATSDATA_HOURLY";//No I18N

	private final Map<String, TableParams> registered = new ConcurrentHashMap<String, TableParams>();

	private DynamicTableHandler()
	{
	}

	public static DynamicTableHandler getInstance()
	{
		return INSTANCE;
	}

	/** The archive tables of the family that hold data between the times, newest first. */
	public List getTables(String lookupTableName, long startTime, long endTime)
	{
		List<String> tables = new ArrayList<String>();
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement(TABLES_SQL))
		{
			ps.setString(1, lookupTableName);
			ps.setLong(2, endTime);
			ps.setLong(3, startTime);
			try (ResultSet rs = ps.executeQuery())
			{
				while (rs.next())
				{
					tables.add(rs.getString(1));
				}
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "DynamicTableHandler.getTables :: cannot read the tables of " + lookupTableName, e);//No I18N
		}
		return tables;
	}

	/**
	 * The stats tables that hold the period, read as reports do: the daily, hourly or raw family
	 * by the period's length (ReportUtil.getStatsTable), with its tables of the period.
	 */
	public List getTables(long startTime, long endTime, boolean timeWindow, boolean rawAllowed)
	{
		String table = ReportUtil.getInstance().getStatsTable(startTime, endTime, timeWindow, rawAllowed);
		return ReportUtil.getInstance().getArchiveTableList(Collections.singletonList(table), startTime, endTime);
	}

	/**
	 * The stats tables of the report builder for the period: of the data frequency the user chose
	 * (0 raw, 1 hourly, 2 daily), else by the period's length, raw samples allowed for tables but
	 * not for graphs. statsTables names the stats families to read (a trailing % is dropped).
	 */
	public List getArchiveTablesForDeviceReportBuilder(List<String> statsTables, long startTime, long endTime, boolean isGraphView, String dataFrequency)
	{
		String suffix = frequencySuffix(dataFrequency);
		if (suffix == null)
		{
			String table = ReportUtil.getInstance().getStatsTable(startTime, endTime, false, !isGraphView);
			suffix = table.endsWith("_DAILY") ? "_DAILY" : table.endsWith("_HOURLY") ? "_HOURLY" : "";//No I18N
		}
		List<String> families = new ArrayList<String>();
		for (String t : statsTables)
		{
			families.add(t.replace("%", ""));
		}
		if (!suffix.isEmpty())
		{
			families = ReportUtil.getInstance().changeStatsTableForStorage(families, suffix);
		}
		return ReportUtil.getInstance().getArchiveTableList(families, startTime, endTime);
	}

	/**
	 * The interface data tables of the report builder for the period, as
	 * IntfDataTableHandler.selectLastingTableForReports maps them: of the data frequency the user
	 * chose (0 raw, 1 hourly, 2 daily), else by the period's length, raw samples allowed for
	 * tables but not for graphs.
	 */
	public Map getArchiveTablesForInterfaceReportBuilder(long startTime, long endTime, boolean isGraphView, String dataFrequency)
	{
		String suffix = frequencySuffix(dataFrequency);
		if (suffix == null)
		{
			return IntfDataTableHandler.getInstance().selectLastingTableForReports(startTime, endTime, false, !isGraphView);
		}
		String family = suffix.isEmpty() ? IntfDataTableHandler.IFHC_RAW : "_DAILY".equals(suffix) ? IntfDataTableHandler.IFHC_DAILY : IntfDataTableHandler.IFHC_HOURLY;//No I18N
		String lookup = suffix.isEmpty() ? IntfDataTableHandler.IFHC_RAW_TABLE : family;
		Map tables = new HashMap();
		List archives = getTables(lookup, startTime, endTime);
		if (!archives.isEmpty())
		{
			tables.put(family, archives);
		}
		return tables;
	}

	/** The table suffix of a data frequency (0 raw, 1 hourly, 2 daily, as the process reports read it): "", _HOURLY, _DAILY; null when none is chosen. */
	private static String frequencySuffix(String dataFrequency)
	{
		if (dataFrequency == null)
		{
			return null;
		}
		switch (dataFrequency.trim())
		{
		case "0":
			return "";
		case "1":
			return "_HOURLY";//No I18N
		case "2":
			return "_DAILY";//No I18N
		default:
			return null;
		}
	}

	/**
	 * The hourly statistics table now written to: the open table of the STATSDATA_HOURLY family,
	 * else STATSDATA_HOURLY itself.
	 */
	public String getCurrentHourlyStatsTables()
	{
		return getCurrentTable(HOURLY_STATS_TABLE);
	}

	/** The table of the family now written to (open in MetaTable), else the family's lookup table itself. */
	public String getCurrentTable(String lookupTableName)
	{
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement(CURRENT_SQL))
		{
			ps.setString(1, lookupTableName);
			try (ResultSet rs = ps.executeQuery())
			{
				if (rs.next())
				{
					return rs.getString(1);
				}
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "DynamicTableHandler.getCurrentTable :: cannot read the current table of " + lookupTableName, e);//No I18N
		}
		return lookupTableName;
	}

	/**
	 * Registers the family: its current table is the open one of MetaTable, or a new one made
	 * like the lookup table and named after the start of its period.
	 */
	public void register(TableParams params)
	{
		registered.put(params.tableName, params);
		try (Connection con = RelationalAPI.getInstance().getConnection())
		{
			try (PreparedStatement ps = con.prepareStatement(CURRENT_SQL))
			{
				ps.setString(1, params.tableName);
				try (ResultSet rs = ps.executeQuery())
				{
					if (rs.next())
					{
						params.currentTable = rs.getString(1);
						return;
					}
				}
			}
			long fromTime = periodStart(params.swapTime, System.currentTimeMillis());
			String table = params.tableName + "_" + new SimpleDateFormat("yyyyMMddHH").format(new Date(fromTime));//No I18N
			try (Statement st = con.createStatement())
			{
				st.execute("CREATE TABLE IF NOT EXISTS " + table + " (LIKE " + params.tableName + " INCLUDING ALL)");//No I18N
			}
			try (PreparedStatement ps = con.prepareStatement("INSERT INTO MetaTable (LOOKUPTABLENAME, ARCHIVETABLENAME, FROMTIME, ENDTIME) VALUES (?, ?, ?, -1)"))//No I18N
			{
				ps.setString(1, params.tableName);
				ps.setString(2, table);
				ps.setLong(3, fromTime);
				ps.executeUpdate();
			}
			params.currentTable = table;
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "DynamicTableHandler.register :: cannot register " + params.tableName, e);//No I18N
		}
	}

	/** The start of the period of the swap time that holds the time. */
	static long periodStart(int swapTime, long time)
	{
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		if (swapTime >= 2)
		{
			c.set(Calendar.HOUR_OF_DAY, 0);
		}
		if (swapTime == 3)
		{
			c.set(Calendar.DAY_OF_WEEK, c.getFirstDayOfWeek());
		}
		if (swapTime >= 4)
		{
			c.set(Calendar.DAY_OF_MONTH, 1);
		}
		return c.getTimeInMillis();
	}
}
