/*
 * Checks that refreshing interface details for a device whose profile holds only SNMP settings
 * fetches them from a local snmpd started for the class. The refresh must store the loopback
 * interface's row and record a SUCCESS status with a last-change time in NCMIntfVlanTimeDetails.
 * setUp starts the agent before it creates the device and profile, because the profile takes the
 * agent's port. tearDown stops the agent and removes all test devices.
 */
package com.adventnet.ncm.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ncm.snmp.NCMTestDevices;
import com.adventnet.snmp.LocalSnmpd;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A device without REST credentials has its interfaces refreshed over SNMP, and the time and result of the
 * refresh are kept (the local snmpd stands in for the device).
 */
public class NCMInterfaceDetailsTest {

	private static LocalSnmpd snmpd;
	private static long resourceId;

	@BeforeClass
	public static void setUp() throws Exception {
		snmpd = LocalSnmpd.start();
		NCMTestDevices.putSnmpPollingConf();
		resourceId = NCMTestDevices.device("127.0.0.1");
		NCMTestDevices.profile("refresh-v1", "public", snmpd.port);
	}

	@AfterClass
	public static void tearDown() throws Exception {
		// snmpd stays null if start failed, and the check lets removeAll still run in that case.
		if (snmpd != null) {
			snmpd.stop();
		}
		NCMTestDevices.removeAll();
	}

	@Test
	public void withoutRestTheInterfacesComeOverSnmp() throws Exception {
		new NCMInterfaceDetails("127.0.0.1", "refresh-v1", resourceId).run();

		// awaitLoopback yields null when no loopback row appears. The row's fourth field is
		// expected to be the address 127.0.0.1.
		String[] lo = NCMTestDevices.awaitLoopback(resourceId);
		assertTrue("no row for the loopback interface", lo != null);
		assertEquals("127.0.0.1", lo[3]);
		try (Connection c = RelationalAPI.getInstance().getConnection();
				PreparedStatement ps = c.prepareStatement("SELECT INTERFACESTATUS, INTERFACELASTCHANGE FROM NCMIntfVlanTimeDetails WHERE RESOURCEID = ?")) {
			ps.setLong(1, resourceId);
			try (ResultSet rs = ps.executeQuery()) {
				assertTrue(rs.next());
				assertEquals("SUCCESS", rs.getString(1));
				assertTrue(rs.getTimestamp(2) != null);
			}
		}
	}
}
