/*
 * Tests ThresholdAlerter by setting flags in order and recording each fired event's boolean
 * result.
 */
package com.adventnet.beans.threshold;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class ThresholdAlerterTest {

	private static List<Boolean> run(int behaviour, boolean... flags) {
		ThresholdAlerter a = new ThresholdAlerter();
		List<Boolean> fired = new ArrayList<>();
		a.addThresholdListener(e -> fired.add(e.getBooleanResult()));
		a.setThresholdBehaviour(behaviour);
		for (boolean f : flags) a.setThresholdFlag(f);
		return fired;
	}

	@Test
	public void eachCrossingFiresOnceOrEveryAboveReadingFires() {
		// Under fire-once, the first false fires nothing. After that, each change of flag fires
		// once and repeated flags fire nothing.
		assertEquals(List.of(true, false, true), run(ThresholdAlerter.FIRE_ONCE_IF_ABOVE_OR_BELOW_THRESHOLD, false, true, true, false, false, true));
		// Under the always behaviour every true reading fires, and false fires only on the first
		// change back.
		assertEquals(List.of(true, true, false), run(ThresholdAlerter.FIRE_ALWAYS_IF_ABOVE_THRESHOLD_ONCE_IF_BELOW_THRESHOLD, false, true, true, false, false));
	}
}
