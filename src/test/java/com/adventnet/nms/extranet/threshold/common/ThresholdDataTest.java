/*
 * A ThresholdData created with only a name and no severity levels can be cloned, and the copy
 * keeps the name.
 */
package com.adventnet.nms.extranet.threshold.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ThresholdDataTest {

	@Test
	public void thresholdWithoutSeveritiesIsCloned() {
		ThresholdData copy = (ThresholdData) new ThresholdData("cpu").clone();
		assertEquals("cpu", copy.getThresholdName());
	}
}
