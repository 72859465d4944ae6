/*
 * RegionalServerInfo round-trips its fields through getProperties and setProperties.
 */
package com.adventnet.nms.extranet.remote.services.common.model;

import static org.junit.Assert.assertEquals;

import java.util.Properties;
import org.junit.Test;

public class RegionalServerInfoTest {

	@Test
	public void probeDetailsTravelAsManagedObjectProperties() {
		RegionalServerInfo probe = new RegionalServerInfo();
		probe.setName("probe-1");
		probe.setTimeZone("UTC");
		probe.setIpAddress("127.0.0.1");
		probe.setUniqueID(42);
		probe.setReadInterval(300);
		Properties p = probe.getProperties();
		// The numeric id travels as the string "42" and is parsed back to the int 42 by
		// setProperties.
		assertEquals("42", p.get("uniqueID"));
		RegionalServerInfo back = new RegionalServerInfo();
		back.setProperties(p);
		assertEquals("probe-1", back.getName());
		assertEquals("UTC", back.getTimeZone());
		assertEquals("127.0.0.1", back.getIpAddress());
		assertEquals(42, back.getUniqueID());
		assertEquals(300, back.getReadInterval());
	}
}
