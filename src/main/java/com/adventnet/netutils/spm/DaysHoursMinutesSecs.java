package com.adventnet.netutils.spm;

import java.sql.Timestamp;

/**
 * How long a port has been in its state: the time from its last change (a time in milliseconds or
 * a timestamp "yyyy-MM-dd HH:mm:ss[.SSS]") to now, in days, hours, minutes and seconds.
 */
public class DaysHoursMinutesSecs
{
	private final long days;
	private final long hours;
	private final long minutes;
	private final long seconds;

	public DaysHoursMinutesSecs(String lastChangeTime)
	{
		this(lastChangeTime, System.currentTimeMillis());
	}

	DaysHoursMinutesSecs(String lastChangeTime, long now)
	{
		String text = lastChangeTime == null ? "" : lastChangeTime.trim();
		long since;
		if (text.matches("\\d+"))
		{
			since = Long.parseLong(text);
		}
		else
		{
			since = Timestamp.valueOf(text).getTime();
		}
		long total = Math.max(0, (now - since) / 1000);
		days = total / 86400;
		hours = (total % 86400) / 3600;
		minutes = (total % 3600) / 60;
		seconds = total % 60;
	}

	/** "d Days h Hours m Mins s Secs", leaving out the leading parts that are 0. */
	public String getTotalDownTime()
	{
		StringBuilder sb = new StringBuilder();
		if (days > 0)
		{
			sb.append(days).append(" Days ");
		}
		if (days > 0 || hours > 0)
		{
			sb.append(hours).append(" Hours ");
		}
		if (days > 0 || hours > 0 || minutes > 0)
		{
			sb.append(minutes).append(" Mins ");
		}
		sb.append(seconds).append(" Secs");
		return sb.toString();
	}
}
