package com.adventnet.ncm.snmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adventnet.snmp.LocalSnmpd;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The daily SNMP refresh (the task NCMSnmpScheduleUpdate of the start) reads the interfaces, system location and
 * description of the devices that have an SNMP profile over SNMP, with the settings of that profile; a device without one is left to the device commands, which need a protocol it does not have (the local snmpd
 * stands in for the device).
 */
public class NCMSnmpScheduleUtilTest {

	private static LocalSnmpd snmpd;
	private static long withProfile;
	private static long withoutProfile;

	@BeforeClass
	public static void setUp() throws Exception {
		snmpd = LocalSnmpd.start();
		NCMTestDevices.putSnmpPollingConf();
		withProfile = NCMTestDevices.device("127.0.0.1");
		withoutProfile = NCMTestDevices.device("127.0.0.2");
		NCMTestDevices.map(withProfile, NCMTestDevices.profile("sched-v1", "public", snmpd.port));
	}

	@AfterClass
	public static void tearDown() throws Exception {
		if (snmpd != null) {
			snmpd.stop();
		}
		NCMTestDevices.removeAll();
	}

	@Test
	public void devicesWithAProfileGetTheirInterfacesOverSnmp() throws Exception {
		// its task line of conf/startup.conf, run as the start runs it
		String[] line = null;
		for (String[] task : com.adventnet.mfw.StartupSettings.get("task")) {
			line = task[0].equals("NCMSnmpScheduleUpdate") ? task : line;
		}
		assertEquals("86400", line[1]);
		((Runnable) Class.forName(line[2]).getDeclaredConstructor().newInstance()).run();

		String[] lo = NCMTestDevices.awaitLoopback(withProfile);
		assertTrue("no row for the loopback interface", lo != null);
		assertEquals("255.0.0.0", lo[4]);
		assertTrue(NCMTestDevices.interfaces(withoutProfile).isEmpty());
		assertEquals(java.util.List.of("testlab"), testsupport.TestDb.rows("SELECT SYSTEMLOCATION FROM NCMResource WHERE RESOURCEID = " + withProfile));
	}
}
