/*
 * Runs ConfigExecutor directly on a lab template that combines SNMP sets with command-line steps.
 * The expectation is that the overall result is SUCCESS when every SNMP set succeeds, even though
 * the command-line part is never sent.
 */
package com.adventnet.wifi.mediation.config;

import static org.junit.Assert.assertEquals;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.adventnet.snmp.LocalSnmpd;
import com.adventnet.wifi.mediation.ConfigResult;
import com.adventnet.wifi.mediation.Device;
import com.adventnet.wifi.mediation.SNMPCredentials;
import com.adventnet.wifi.mediation.relational.DataObject;
import com.adventnet.wifi.mediation.relational.Row;

/**
 * The Netgear of devices/lab/Templates.xml of the test resources, whose agent is the local snmpd.
 */
public class ConfigExecutorTest {

	private static LocalSnmpd agent;

	@BeforeClass
	public static void setUp() throws Exception {
		System.setProperty("javax.xml.parsers.DocumentBuilderFactory", "com.sun.org.apache.xerces.internal.jaxp.DocumentBuilderFactoryImpl");
		agent = LocalSnmpd.start();
	}

	@AfterClass
	public static void tearDown() {
		if (agent != null) {
			agent.stop();
		}
	}

	@Test
	public void succeedsWhenEverySnmpSetDoesAndTheCommandLineIsNotSent() throws Exception {
		// The lab access point, reached through the local agent's port.
		Device device = new Device("127.0.0.1", 90, 701);
		device.setSNMPCredentials(new SNMPCredentials(agent.port, "public", "private"));
		// A single SSIDTable row with one column is enough data for the template to produce its
		// SNMP sets.
		Row row = new Row("SSIDTable");
		row.set("ssid", "lab");
		DataObject data = new DataObject();
		data.addRow(row);

		// The template is chosen by name; the DataObject supplies the values its commands use.
		ConfigResult result = ConfigExecutor.execute(device, "SSIDCommandLineTemplate", data);

		// SUCCESS with no command-line session, so the outcome depends only on the SNMP sets.
		assertEquals(ConfigResult.SUCCESS, result.getStatus());
	}
}
