/*
 * Feeds readings to MaxMinThresholdAlerter with a maximum of 90 and a minimum of 10, and records
 * each fired event's value under the default and the always behaviours.
 */
package com.adventnet.beans.threshold;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class MaxMinThresholdAlerterTest {

	private static List<Long> listen(MaxMinThresholdAlerter alerter) {
		List<Long> fired = new ArrayList<>();
		alerter.addThresholdListener(e -> fired.add(e.getLongResult()));
		alerter.setMaxLevel(90);
		alerter.setMinLevel(10);
		return fired;
	}

	@Test
	public void firesOncePerExcursionAndOnceBackToNormal() {
		MaxMinThresholdAlerter alerter = new MaxMinThresholdAlerter();
		List<Long> fired = listen(alerter);
		for (long v : new long[] {50, 95, 99, 50, 60, 5, 95}) {
			alerter.setThresholdLevel(v);
		}
		// By default 95 fires on crossing above and 99 stays silent. 50 fires for the return to
		// normal and 60 does not. 5 fires below the minimum, and 95 fires again, having jumped
		// straight from below to above.
		assertEquals(List.of(95L, 50L, 5L, 95L), fired);
	}

	@Test
	public void alwaysBehaviourFiresOnEveryOutOfRangeReading() {
		MaxMinThresholdAlerter alerter = new MaxMinThresholdAlerter();
		List<Long> fired = listen(alerter);
		alerter.setThresholdBehaviour(MaxMinThresholdAlerter.FIRE_WHEN_ABOVE_MAX_OR_BELOW_MIN_ALWAYS_AND_AT_NORMAL_ONCE);
		for (long v : new long[] {95, 99, 50, 60}) {
			alerter.setThresholdLevel(v);
		}
		// This behaviour fires at both 95 and 99, then once at 50 on the return to normal.
		assertEquals(List.of(95L, 99L, 50L), fired);
	}
}
