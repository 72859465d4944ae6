package com.adventnet.me.opmanager.server.availability;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.Map;
import java.util.Properties;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.server.report.AvailabilityStatistics;
import com.adventnet.me.opmanager.server.report.ReportUtil;
import com.adventnet.me.opmanager.server.reports.ReportParams;

/**
 * The availability of a device over a period, from its down periods: the closed ones of
 * DownTimeHistory and the open one of DownTimeStart, each counted for the part that falls in the
 * period (AvailabilityHandler keeps them per element of AvailabilityElementID).
 */
public class AvailRepGenerator
{
	private static final AvailRepGenerator INSTANCE = new AvailRepGenerator();

	private static final String DOWN_SQL = "SELECT DH.STARTTIME, DH.ENDTIME FROM DownTimeHistory DH INNER JOIN AvailabilityElementID AE ON AE.ELEMENTID = DH.ELEMENTID WHERE AE.MOID = ? AND DH.STARTTIME < ? AND DH.ENDTIME > ?";//No I18N

	private static final String OPEN_SQL = "SELECT DS.STARTTIME FROM DownTimeStart DS INNER JOIN AvailabilityElementID AE ON AE.ELEMENTID = DS.ELEMENTID WHERE AE.MOID = ? AND DS.STARTTIME < ?";//No I18N

	private AvailRepGenerator()
	{
	}

	public static AvailRepGenerator getInstance()
	{
		return INSTANCE;
	}

	/**
	 * The period of a time-period choice: the ids of the period lists (6 today, 9 last week, 11
	 * last month), a period name ReportUtil.getDates knows, or "custom" with the start and end
	 * in milliseconds.
	 */
	public TimeObject getTimeQuery(String timePeriod, String startTime, String endTime)
	{
		long start;
		long end;
		if ("custom".equalsIgnoreCase(timePeriod))//No I18N
		{
			start = Long.parseLong(startTime.trim());
			end = Long.parseLong(endTime.trim());
		}
		else
		{
			String name = timePeriod;
			if ("6".equals(timePeriod))
			{
				name = "Today";//No I18N
			}
			else if ("9".equals(timePeriod))
			{
				name = "LastWeek";//No I18N
			}
			else if ("11".equals(timePeriod))
			{
				name = "LastMonth";//No I18N
			}
			Map<String, String> dates = ReportUtil.getInstance().getDates(name);
			start = Long.parseLong(dates.get("StartTime"));//No I18N
			end = Long.parseLong(dates.get("EndTime"));//No I18N
		}
		return timeObject(start, end);
	}

	/** The period of the report's parameters. */
	public TimeObject constructTimeQuery(ReportParams params)
	{
		return timeObject(params.time.startTime, params.time.endTime);
	}

	private static TimeObject timeObject(long start, long end)
	{
		TimeObject tObj = new TimeObject();
		tObj.startTime = new Timestamp(start);
		tObj.endTime = new Timestamp(end);
		tObj.tableName = "ElementAvailabilityHourly";//No I18N
		tObj.tablesList = AvailabilityDataTableHandler.getInstance().getTableListForTimeFrame(start, end, tObj.tableName);
		return tObj;
	}

	/**
	 * The device's availability in the period: "Availability" (percent, two decimals), "Up Time"
	 * and "Down Time" (as the reports show durations) and "Down Time Count" (the down periods
	 * that fall in it). A period still to come counts only up to now.
	 */
	public Properties getAvailData(long moId, TimeObject timeObj) throws Exception
	{
		long start = timeObj.startTime.getTime();
		long end = Math.min(timeObj.endTime.getTime(), System.currentTimeMillis());
		long down = 0;
		int count = 0;
		if (end > start)
		{
			try (Connection con = RelationalAPI.getInstance().getConnection())
			{
				try (PreparedStatement ps = con.prepareStatement(DOWN_SQL))
				{
					ps.setLong(1, moId);
					ps.setTimestamp(2, new Timestamp(end));
					ps.setTimestamp(3, new Timestamp(start));
					try (ResultSet rs = ps.executeQuery())
					{
						while (rs.next())
						{
							down += Math.min(rs.getTimestamp(2).getTime(), end) - Math.max(rs.getTimestamp(1).getTime(), start);
							count++;
						}
					}
				}
				try (PreparedStatement ps = con.prepareStatement(OPEN_SQL))
				{
					ps.setLong(1, moId);
					ps.setLong(2, end);
					try (ResultSet rs = ps.executeQuery())
					{
						while (rs.next())
						{
							down += end - Math.max(rs.getLong(1), start);
							count++;
						}
					}
				}
			}
		}
		long span = Math.max(end - start, 0);
		down = Math.min(down, span);
		double availability = span == 0 ? 100.0 : (span - down) * 100.0 / span;
		Properties props = new Properties();
		props.setProperty("Availability", ReportUtil.getGraphDecimalFormat(availability));//No I18N
		props.setProperty("Up Time", AvailabilityStatistics.getInstance().getCorrectFormat(span - down));//No I18N
		props.setProperty("Down Time", AvailabilityStatistics.getInstance().getCorrectFormat(down));//No I18N
		props.setProperty("Down Time Count", String.valueOf(count));//No I18N
		return props;
	}
}
