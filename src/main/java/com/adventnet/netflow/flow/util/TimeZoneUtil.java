package com.adventnet.netflow.flow.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Time windows and date texts in the time zone of the user, and SQL that shifts a stored
 * timestamp column from the server's time zone into the user's.
 */
public class TimeZoneUtil
{
	private static TimeZone zone(String timeZone)
	{
		return (timeZone == null || timeZone.length() == 0) ? TimeZone.getDefault() : TimeZone.getTimeZone(timeZone);
	}

	private static Calendar startOfDay(String timeZone)
	{
		Calendar cal = Calendar.getInstance(zone(timeZone));
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal;
	}

	/** Element 0 is now, element 1 the start of today in the given time zone (both Dates). */
	public static Vector getToday(String timeZone)
	{
		Vector v = new Vector();
		v.add(new Date());
		v.add(startOfDay(timeZone).getTime());
		return v;
	}

	/**
	 * Today at the HOUR and MINUTE of the table (texts) as read in the given time zone; the Date's
	 * getHours()/getMinutes() then give that moment in the server's own zone, the zone of the stored
	 * times.
	 */
	public static Date getLocalDate(Hashtable time, String timeZone)
	{
		Calendar cal = startOfDay(timeZone);
		cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(String.valueOf(time.get("HOUR")).trim()));
		cal.set(Calendar.MINUTE, Integer.parseInt(String.valueOf(time.get("MINUTE")).trim()));
		return cal.getTime();
	}

	/** Start of this week (first day of the week of the zone's calendar) and now, in ms. */
	public static long[] getThisWeek(String timeZone)
	{
		Calendar cal = startOfDay(timeZone);
		cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());
		return new long[] {cal.getTimeInMillis(), System.currentTimeMillis()};
	}

	/** Start of this month and now, in ms. */
	public static long[] getThisMonth(String timeZone)
	{
		Calendar cal = startOfDay(timeZone);
		cal.set(Calendar.DAY_OF_MONTH, 1);
		return new long[] {cal.getTimeInMillis(), System.currentTimeMillis()};
	}

	/**
	 * The SQL expression of a timestamp column moved from the server's time zone to the given
	 * one (dbType 0 PostgreSQL, 1 SQL Server); the column itself when the zones agree.
	 */
	public static String addOffsetToDateQuery(String column, int dbType, String timeZone)
	{
		long now = System.currentTimeMillis();
		long diffSec = (zone(timeZone).getOffset(now) - TimeZone.getDefault().getOffset(now)) / 1000L;
		if (diffSec == 0)
		{
			return column;
		}
		if (dbType == 1)
		{
			return "DATEADD(second, " + diffSec + ", " + column + ")";
		}
		return "(" + column + " + interval '" + diffSec + " seconds')";
	}

	/**
	 * A custom window given as "yyyy-MM-dd HH:mm[:ss]" texts (or epoch ms) in the user's time zone:
	 * element 0 the start and element 1 the end, as strings of epoch ms.
	 */
	public static Vector getCustomStartEndTime(String fromTime, String toTime, String timeZone)
	{
		Vector v = new Vector();
		v.add(String.valueOf(toMillis(fromTime, timeZone)));
		v.add(String.valueOf(toMillis(toTime, timeZone)));
		return v;
	}

	private static long toMillis(String time, String timeZone)
	{
		String t = time.trim();
		if (t.matches("\\d+"))
		{
			return Long.parseLong(t);
		}
		String[] patterns = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};
		for (String p : patterns)
		{
			try
			{
				return parse(t, p, zone(timeZone)).getTime();
			}
			catch (ParseException e)
			{
				// try the next pattern
			}
		}
		throw new IllegalArgumentException("not a time: " + time);
	}

	/**
	 * A report window as start and end in ms: the custom fromTime/toTime when both are given,
	 * else the time frame (Today, Yesterday, 6Hour, Daily (24 hours), Weekly (7 days),
	 * Monthly (30 days), anything else the last hour); null when neither is given.
	 */
	private static long[] getWindow(String timeFrame, String fromTime, String toTime, String timeZone)
	{
		if (fromTime != null && toTime != null)
		{
			return new long[] {toMillis(fromTime, timeZone), toMillis(toTime, timeZone)};
		}
		if (timeFrame == null)
		{
			return null;
		}
		long now = System.currentTimeMillis();
		long hour = 60 * 60 * 1000L;
		long dayStart = startOfDay(timeZone).getTimeInMillis();
		switch (timeFrame.toLowerCase())
		{
			case "today":
				return new long[] {dayStart, now};
			case "yesterday":
				Calendar yesterday = startOfDay(timeZone);
				yesterday.add(Calendar.DAY_OF_MONTH, -1);
				return new long[] {yesterday.getTimeInMillis(), dayStart - 1000L};
			case "6hour":
				return new long[] {now - 6 * hour, now};
			case "daily":
				return new long[] {now - 24 * hour, now};
			case "weekly":
				return new long[] {now - 7 * 24 * hour, now};
			case "monthly":
				return new long[] {now - 30 * 24 * hour, now};
			default:
				return new long[] {now - hour, now};
		}
	}

	/** Start and end of the window as "yyyy-MM-dd HH:mm:ss" of this server; both null without a window. */
	public static String[] getStartEndTime(String timeFrame, String fromTime, String toTime, String timeZone)
	{
		long[] w = getWindow(timeFrame, fromTime, toTime, timeZone);
		if (w == null)
		{
			return new String[2];
		}
		return new String[] {format(new Date(w[0]), "yyyy-MM-dd HH:mm:ss", TimeZone.getDefault()), format(new Date(w[1]), "yyyy-MM-dd HH:mm:ss", TimeZone.getDefault())};
	}

	/**
	 * The window as start and end texts (as getStartEndTime) and ms (Longs), in that order; the
	 * last hour when no window is given.
	 */
	public static Vector getAllStartEndTime(String timeFrame, String fromTime, String toTime, String timeZone)
	{
		long[] w = getWindow(timeFrame == null && (fromTime == null || toTime == null) ? "" : timeFrame, fromTime, toTime, timeZone);
		Vector v = new Vector();
		v.add(format(new Date(w[0]), "yyyy-MM-dd HH:mm:ss", TimeZone.getDefault()));
		v.add(format(new Date(w[1]), "yyyy-MM-dd HH:mm:ss", TimeZone.getDefault()));
		v.add(Long.valueOf(w[0]));
		v.add(Long.valueOf(w[1]));
		return v;
	}

	public static String format(Date date, String pattern, TimeZone timeZone)
	{
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		sdf.setTimeZone(timeZone);
		return sdf.format(date);
	}

	public static Date parse(String date, String pattern, TimeZone timeZone) throws ParseException
	{
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		sdf.setLenient(false);
		sdf.setTimeZone(timeZone);
		return sdf.parse(date);
	}

	/**
	 * The " and ..." condition that keeps only the rows of a timestamp column whose time of day, in
	 * the user's time zone, lies from stH to edH (hours as hhmm, e.g. 900 to 1730; edH 2400 is the
	 * end of the day); with queryFlag false it keeps the rows outside that window instead. An
	 * empty text when no window is set (both 0).
	 */
	public static String getStEdTimeForFilter(long stH, long edH, boolean queryFlag, String column, String timeZone, int dbType)
	{
		if (stH == 0 && edH == 0)
		{
			return "";
		}
		String col = addOffsetToDateQuery(column, dbType, timeZone);
		String hhmm = (dbType == 1)
			? "(DATEPART(hour, " + col + ") * 100 + DATEPART(minute, " + col + "))"
			: "(extract(hour from " + col + ") * 100 + extract(minute from " + col + "))";
		String window = (stH <= edH)
			? "(" + hhmm + " >= " + stH + " and " + hhmm + " < " + edH + ")"
			: "(" + hhmm + " >= " + stH + " or " + hhmm + " < " + edH + ")";
		return queryFlag ? " and " + window : " and not " + window;
	}

	/** The time now in the schedule's time zone (the server's when null), as yyyy-MM-dd HH:mm, for a schedule form. */
	public static String getCurrentTimeForSchedule(String timeZone)
	{
		return format(new Date(), "yyyy-MM-dd HH:mm", (timeZone == null) ? TimeZone.getDefault() : TimeZone.getTimeZone(timeZone));
	}
}
