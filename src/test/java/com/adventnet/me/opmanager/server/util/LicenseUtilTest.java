package com.adventnet.me.opmanager.server.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Without a licence that the licence checker accepts, every module counts as expired, no add-on is
 * enabled and there is no edition or maintenance term, so the start-up licence check refuses.
 */
public class LicenseUtilTest {

	@Test
	public void withoutALicenceEverythingIsRefused() {
		LicenseUtil lu = LicenseUtil.getInstance();
		assertTrue(lu.isModuleExpired("NCM"));
		assertTrue(lu.isModuleExpired("AMS"));
		assertFalse(lu.isAddonEnabled("FailOver"));
		assertEquals("", lu.getLicenseTypeString());
		// "false" marks no maintenance term: the check then passes only trial or free users
		assertEquals("false", lu.getAmsRemainingdays());
		assertFalse(LicenseUtil.isEvaluationUser());
		assertFalse(LicenseUtil.isEvaluationUserNew());
		assertFalse(LicenseUtil.isSubscriptionUser());
	}
}
