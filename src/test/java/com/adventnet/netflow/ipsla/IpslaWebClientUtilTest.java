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
}
