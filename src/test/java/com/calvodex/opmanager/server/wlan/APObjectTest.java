/*
 * Checks that an access point's parent id survives a copy through its property set, and that its
 * building, floor, location and radio count read as null, not zero, before anything sets them.
 */
package com.calvodex.opmanager.server.wlan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** An access point read back from its stored properties keeps its parent. */
public class APObjectTest {

	@Test
	public void parentIsRestoredFromTheStoredProperties() {
		APObject ap = new APObject();
		ap.setName("ap-test");
		ap.setParentMoID(4711L);

		APObject restored = new APObject();
		restored.setProperties(ap.getProperties());

		assertEquals(4711L, restored.getParentMoID());
	}

	@Test
	public void unsetNumbersReadAsNull() {
		APObject ap = new APObject();
		assertNull(ap.getBuilding());
		assertNull(ap.getFloor());
		assertNull(ap.getAPLoc());
		assertNull(ap.getNumberOfRadios());
	}
}
