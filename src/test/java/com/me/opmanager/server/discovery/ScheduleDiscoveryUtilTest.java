/*
 * Checks the discovery rule check for one profile with a single IGNORE rule on the DNS name. The
 * profile is created and then deleted in a finally block.
 */
package com.me.opmanager.server.discovery;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.adventnet.me.opmanager.topodb.OpManagerObject;
import java.util.Properties;
import org.junit.Test;
import testsupport.TestDb;

public class ScheduleDiscoveryUtilTest {

	/** A profile's IGNORE rule "DNSName equals host1.corp.local" keeps out the device of that DNS name, and only it. */
	@Test
	public void dnsNameIgnoreRuleIgnoresTheDevice() throws Exception {
		// Removes a profile left by an earlier run so that the new one is the only one with this
		// name.
		TestDb.sql("DELETE FROM DiscoveryProfile WHERE PROFILENAME = 'sdu-dns-test'");
		// RETURNING gives the generated profile id as the first and only row's text. That text is
		// used both in the rule insert and as the profileId property.
		String profileId = TestDb.rows("INSERT INTO DiscoveryProfile (PROFILENAME) VALUES ('sdu-dns-test') RETURNING PROFILEID").get(0);
		try {
			TestDb.sql("INSERT INTO DiscoveryRule (PROFILEID, RULETYPE, CRITERIA, CONDITION, VALUE) VALUES (" + profileId + ", 'IGNORE', 'DNSName', 'equals', 'host1.corp.local')");
			Properties props = new Properties();
			props.setProperty("profileId", profileId);
			props.put("ignoreRule", Boolean.TRUE);
			OpManagerObject device = new OpManagerObject();
			device.setIpAddress("10.9.9.1");
			device.setDnsName("host1.corp.local");
			// A DNS name equal to the rule's value makes the check return false. A different name
			// is expected to give true, so only that one device is kept out.
			assertFalse(ScheduleDiscoveryUtil.getInstance().checkRule(device, props));
			device.setDnsName("host2.corp.local");
			assertTrue(ScheduleDiscoveryUtil.getInstance().checkRule(device, props));
		} finally {
			TestDb.sql("DELETE FROM DiscoveryProfile WHERE PROFILEID = " + profileId);
		}
	}
}
