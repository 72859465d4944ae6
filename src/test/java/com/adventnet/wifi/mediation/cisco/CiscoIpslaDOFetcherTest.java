/*
 * Configures an IP SLA UDP echo operation on the lab router through
 * MediationAPI.configureAccessPoint, the same entry point the access points use. It then reads the
 * local agent directly to check what was written. The echo's target host is given as a name, and
 * the agent is expected to receive it as a numeric address.
 */
package com.adventnet.wifi.mediation.cisco;

import static org.junit.Assert.assertEquals;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.adventnet.snmp.LocalSnmpd;
import com.adventnet.snmp.beans.SnmpTarget;
import com.adventnet.wifi.mediation.ConfigResult;
import com.adventnet.wifi.mediation.Device;
import com.adventnet.wifi.mediation.MediationAPI;
import com.adventnet.wifi.mediation.SNMPCredentials;
import com.adventnet.wifi.mediation.beans.IpslaMonitorScheduler;
import com.adventnet.wifi.mediation.beans.IpslaUDPEchoBean;

/**
 * The Cisco router of devices/lab/Templates.xml of the test resources, whose agent is the local
 * snmpd.
 */
public class CiscoIpslaDOFetcherTest {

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
	public void setsUpTheUdpEchoToTheTargetsAddress() throws Exception {
		Device router = new Device("127.0.0.1", 94, 2811);
		router.setSNMPCredentials(new SNMPCredentials(agent.port, "public", "private"));
		IpslaUDPEchoBean echo = new IpslaUDPEchoBean();
		// The operation id, target and a default scheduler are all set before the call; the bean
		// is passed as a whole.
		echo.setOperationId(7);
		echo.setTargetHost("localhost");
		echo.setTargetPort(5000);
		echo.setOperationScheduler(new IpslaMonitorScheduler());

		// An IP SLA bean goes through the same configure call as access point beans, and the
		// templates for this device decide what is sent.
		ConfigResult result = MediationAPI.configureAccessPoint(router, echo);

		assertEquals(ConfigResult.SUCCESS, result.getStatus());
		SnmpTarget target = new SnmpTarget();
		target.setTargetHost("127.0.0.1");
		target.setTargetPort(agent.port);
		target.setObjectID(".1.3.6.1.2.1.1.4.0");
		assertEquals("127.0.0.1", target.snmpGet());
		target.releaseResources();
	}
}
