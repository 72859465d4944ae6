package com.adventnet.me.opmanager.server.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The threshold rules the polling applies: violation and re-arm by type, textual matching. */
public class OpmCommonUtilTest {

	@Test
	public void numericThresholdAndRearmFollowTheType() {
		assertTrue(OpmCommonUtil.checkThresholdValue(91L, "max", 90L));
		assertFalse(OpmCommonUtil.checkThresholdValue(90L, "max", 90L));
		assertTrue(OpmCommonUtil.checkThresholdValue(4.5, "min", 5.0));
		assertFalse(OpmCommonUtil.checkThresholdValue(6.0, "min", 5.0));
		assertTrue(OpmCommonUtil.checkThresholdValue(3L, "equal", 3L));
		// a max threshold re-arms only below the rearm value, a min one only above it
		assertTrue(OpmCommonUtil.checkRearmValue(79L, "max", 90L, 80L));
		assertFalse(OpmCommonUtil.checkRearmValue(85L, "max", 90L, 80L));
		assertTrue(OpmCommonUtil.checkRearmValue(7.0, "min", 5.0, 6.0));
		assertFalse(OpmCommonUtil.checkRearmValue(5.5, "min", 5.0, 6.0));
	}

	@Test
	public void textualThresholdMatchesAnyValueIgnoringCase() {
		assertTrue(OpmCommonUtil.checkTextualThresholdValue("Link DOWN", "contains", "up, down"));
		assertFalse(OpmCommonUtil.checkTextualThresholdValue("running", "notcontains", "run,stop"));
		assertTrue(OpmCommonUtil.checkTextualRearmValue("OK", null, "ok"));
		assertFalse(OpmCommonUtil.checkTextualRearmValue(null, "equals", "ok"));
	}
}
