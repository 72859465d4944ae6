/*
 * Checks the default arguments ServerData fills in for an SNMP test and an FTP test, and that a
 * second fill on one instance drops the first type's arguments.
 */
package com.adventnet.nms.applnfw.services.common.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.Properties;
import org.junit.Test;

public class ServerDataTest {

	@Test
	public void defaultArgumentsPerTestType() {
		// The test name loses its hyphen, and the port is the placeholder "$portNo", not a number.
		Properties snmp = new ServerData().fillTableValues("SNMP-QUERY");
		assertEquals("SNMPQUERY", snmp.getProperty("testName"));
		assertEquals("$portNo", snmp.getProperty("snmpPort"));
		assertEquals("GET", snmp.getProperty("command"));
		assertEquals("5", snmp.getProperty("timeout"));
		assertFalse(snmp.containsKey("testClassName"));
		assertFalse(snmp.containsKey("applyThresholdOver"));
		assertNull(snmp.getProperty("userName"));

		Properties ftp = new ServerData().fillTableValues("FTP-TEST");
		assertEquals("FTPTEST", ftp.getProperty("testName"));
		assertEquals("guest", ftp.getProperty("userName"));
		assertEquals("guest", ftp.getProperty("passWord"));
		assertEquals("list", ftp.getProperty("command"));
	}

	@Test
	public void laterTestTypeDropsArgumentsOfTheEarlierOne() {
		ServerData data = new ServerData();
		data.fillTableValues("SNMP-QUERY");
		// On the same instance, TCP-TEST returns its own port placeholder and none of the SNMP
		// fill's oidList.
		Properties tcp = data.fillTableValues("TCP-TEST");
		assertEquals("$portNo", tcp.getProperty("tcpPort"));
		assertFalse(tcp.containsKey("oidList"));
	}
}
