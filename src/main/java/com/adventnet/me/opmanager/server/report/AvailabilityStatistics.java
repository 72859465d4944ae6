package com.adventnet.me.opmanager.server.report;

import com.adventnet.nms.util.NmsUtil;

/**
 * How the availability reports show durations. A report under a business-hour rule counts its
 * days in the rule's hours (businessHourTime, the business hours of an average day in
 * milliseconds, set while such a report is made and 0 otherwise); else a day is 24 hours.
 */
public class AvailabilityStatistics
{
	private static final long SECOND = 1000L;
	private static final long MINUTE = 60 * SECOND;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;

	/** Milliseconds of a business day of the report's rule; 0 when the report has none. */
	public static long businessHourTime = 0;

	private static final AvailabilityStatistics INSTANCE = new AvailabilityStatistics();

	private AvailabilityStatistics()
	{
	}

	public static AvailabilityStatistics getInstance()
	{
		return INSTANCE;
	}

	/**
	 * A duration in milliseconds as days, hours, minutes and seconds, leaving out the parts that
	 * are 0, e.g. "1 Day 2 Hrs 5 Secs"; "0 Secs" for none.
	 */
	public String getCorrectFormat(long millis)
	{
		long day = businessHourTime > 0 ? businessHourTime : DAY;
		long rest = Math.max(millis, 0);
		long days = rest / day;
		rest %= day;
		long hours = rest / HOUR;
		rest %= HOUR;
		long mins = rest / MINUTE;
		long secs = (rest % MINUTE) / SECOND;
		StringBuilder sb = new StringBuilder();
		append(sb, days, "Day", "Days");//No I18N
		append(sb, hours, "Hr", "Hrs");//No I18N
		append(sb, mins, "Min", "Mins");//No I18N
		append(sb, secs, "Sec", "Secs");//No I18N
		return sb.length() == 0 ? "0 " + NmsUtil.GetString("Secs") : sb.toString();//No I18N
	}

	private static void append(StringBuilder sb, long value, String one, String many)
	{
		if (value > 0)
		{
			sb.append(sb.length() > 0 ? " " : "").append(value).append(' ').append(NmsUtil.GetString(value == 1 ? one : many));
		}
	}
}
