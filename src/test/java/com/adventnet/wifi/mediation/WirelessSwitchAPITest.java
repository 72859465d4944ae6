/*
 * Drives the switch-level API against the lab wireless switch, whose SNMP agent is started locally
 * for the class. One test creates a radio profile and confirms through a direct SNMP read that the
 * name reached the agent. The other compares MediationAPI's firmware version with the agent's own
 * sysDescr.0.
 */
package com.adventnet.wifi.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.adventnet.snmp.LocalSnmpd;
import com.adventnet.snmp.beans.SnmpTarget;
import com.adventnet.wifi.mediation.beans.RadioBean;

/**
 * The wireless switch of these tests is the D-Link DWS-1008 of devices/lab/Templates.xml of the
 * test resources, whose agent is the local snmpd.
 */
public class WirelessSwitchAPITest {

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

	private static Device apSwitch() throws Exception {
		// Same pattern as the access point helpers; only the device numbers differ, and they
		// select the switch in the lab templates.
		Device device = new Device("127.0.0.1", 92, 1008);
		device.setSNMPCredentials(new SNMPCredentials(agent.port, "public", "private"));
		return device;
	}

	@Test
	public void createsTheRadioProfileUnderItsName() throws Exception {
		RadioBean bean = new RadioBean();
		bean.setChannel(6);

		// The profile name is passed separately from the bean and is reported as its own attribute
		// result, "profileName".
		ConfigResult result = WirelessSwitchAPI.createRadioProfile(apSwitch(), "lab-radios", bean);

		assertEquals(ConfigResult.SUCCESS, result.getStatus());
		assertTrue(((CmdResult) result.getAttributeResult().get("profileName")).isConfigured());
		SnmpTarget target = new SnmpTarget();
		target.setTargetHost("127.0.0.1");
		target.setTargetPort(agent.port);
		// The lab driver stores the profile name in sysContact.0, which gives the test a readable
		// place to check it.
		target.setObjectID(".1.3.6.1.2.1.1.4.0");
		assertEquals("lab-radios", target.snmpGet());
		target.releaseResources();
	}

	@Test
	public void readsTheSwitchFirmwareVersion() throws Exception {
		SnmpTarget target = new SnmpTarget();
		target.setTargetHost("127.0.0.1");
		target.setTargetPort(agent.port);
		// sysDescr.0 is read first and released before the API call, so the two reads do not share
		// a target.
		target.setObjectID(".1.3.6.1.2.1.1.1.0");
		String sysDescr = target.snmpGet();
		target.releaseResources();

		// The API returns the description trimmed, so the raw value is trimmed before comparing.
		assertEquals(sysDescr.trim(), MediationAPI.getFirmwareVersion(apSwitch()));
	}
}
