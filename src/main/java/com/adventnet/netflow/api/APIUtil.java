package com.adventnet.netflow.api;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Formatting helpers of the flow module's API answers.
 */
public class APIUtil
{
	private static final APIUtil INSTANCE = new APIUtil();

	public static APIUtil getInstance()
	{
		return INSTANCE;
	}

	/** A time in milliseconds as text of the given pattern in the user's time zone (the server's when none). */
	public String getTimeInDateFormat(long time, String tZone, String pattern)
	{
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		sdf.setTimeZone((tZone == null || tZone.isEmpty()) ? TimeZone.getDefault() : TimeZone.getTimeZone(tZone));
		return sdf.format(new Date(time));
	}
}
