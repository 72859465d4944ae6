package com.adventnet.ncm.snmp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import com.adventnet.snmp.LocalSnmpd;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The interfaces of a device and the addresses on them are read over SNMP into NCMResourceInterfaceInfo
 * (the local snmpd stands in for the device; its loopback interface carries 127.0.0.1/8).
 */
public class NCMSnmpDeviceInterfaceTest {

	private static LocalSnmpd snmpd;
	private static long resourceId;

	@BeforeClass
	public static void setUp() throws Exception {
		// Started first, since both profiles take its port.
		snmpd = LocalSnmpd.start();
		NCMTestDevices.putSnmpPollingConf();
		resourceId = NCMTestDevices.device("127.0.0.1");
		NCMTestDevices.profile("intf-v1", "public", snmpd.port);
		NCMTestDevices.profile("intf-v3", new String[][] {{"VER_TYPE", "3"}, {"port", String.valueOf(snmpd.port)}, {"userName", "shaaes"}, {"contextName", ""},
				{"authProtocol", "SHA"}, {"authPassword", "authpass123"}, {"privProtocol", "AES 128"}, {"privPassword", "privpass123"}});
	}

	@AfterClass
	public static void tearDown() throws Exception {
		if (snmpd != null) {
			snmpd.stop();
		}
		NCMTestDevices.removeAll();
	}

	@Test
	public void interfacesAndTheirAddressesAreStored() throws Exception {
		new NCMSnmpDeviceInterface("127.0.0.1", "intf-v1", resourceId).fetchInterfaceDetails();

		// awaitLoopback gives null when no loopback row appears, which the assertion's message
		// reports.
		String[] lo = NCMTestDevices.awaitLoopback(resourceId);
		assertTrue("no row for the loopback interface", lo != null);
		assertArrayEquals(new String[] {"Up", "Up", "10 Mbps", "127.0.0.1", "255.0.0.0"}, lo);
	}

	@Test
	public void snmpV3ProfileReadsTheSame() throws Exception {
		new NCMSnmpDeviceInterface("127.0.0.1", "intf-v3", resourceId).fetchInterfaceDetails();

		String[] lo = NCMTestDevices.awaitLoopback(resourceId);
		assertTrue("no row for the loopback interface", lo != null);
		// Only the fourth and fifth fields, address and mask, are compared.
		assertArrayEquals(new String[] {"127.0.0.1", "255.0.0.0"}, new String[] {lo[3], lo[4]});
	}
}
