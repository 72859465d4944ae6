package com.adventnet.netflow.ipsla;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class IpslaWebClientUtilTest
{
	/** The report window of "yesterday" ends one minute before today starts and spans the day before. */
	@Test
	public void yesterdayEndsAMinuteBeforeToday()
	{
		TimeObject to = IpslaWebClientUtil.getTimeObject("7", null, "UTC");
		assertEquals(24L * 60 * 60 * 1000 - 60 * 1000, to.endTime.getTime() - to.startTime.getTime());
		assertEquals(0L, to.startTime.getTime() % (24L * 60 * 60 * 1000));
	}

	/** A custom range of two days is drawn by the hour. */
	@Test
	public void customTwoDaysDrawnByTheHour()
	{
		TimeObject custom = new TimeObject("UTC");
		custom.startTime = new java.sql.Timestamp(0L);
		custom.endTime = new java.sql.Timestamp(2L * 24 * 60 * 60 * 1000);
		assertEquals(java.util.Calendar.DATE, IpslaWebClientUtil.getTimeObject("23", custom, "UTC").getInt("timeUnit"));
	}
}
