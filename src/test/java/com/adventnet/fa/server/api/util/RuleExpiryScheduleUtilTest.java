package com.adventnet.fa.server.api.util;

import static org.junit.Assert.assertEquals;

import java.sql.Timestamp;
import java.util.HashMap;
import org.junit.Test;

/**
 * A firewall rule's schedule is active inside its start and end, expired once the end has passed
 * and inactive before it starts.
 */
public class RuleExpiryScheduleUtilTest {

	private static String state(long startOffset, long endOffset) {
		long now = System.currentTimeMillis();
		HashMap filter = new HashMap();
		filter.put("scheduleType", "non-recurring");
		filter.put("startTime", new Timestamp(now + startOffset));
		filter.put("endTime", new Timestamp(now + endOffset));
		return RuleExpiryScheduleUtil.getInstance().checkRuleScheduleState(filter);
	}

	@Test
	public void stateOfARuleSchedule() {
		long day = 86400000L;
		assertEquals("active", state(-day, day));
		assertEquals("expired", state(-2 * day, -day));
		assertEquals("inactive", state(day, 2 * day));
	}
}
