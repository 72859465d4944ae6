package com.adventnet.me.opmanager.server.dynamictables;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.adventnet.db.api.RelationalAPI;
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
