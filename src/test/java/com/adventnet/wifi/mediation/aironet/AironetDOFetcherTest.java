/*
 * Reads the lab Aironet's radios through MediationAPI from a local SNMP agent whose interfaces
 * stand for the radios. It then checks the result against the agent's own interface table. The
 * number of RadioBeans must match ifNumber.0. The first radio's channel must come from its
 * interface's ifType, and no DSSSChannel column may be left on the row behind the bean.
 */
package com.adventnet.wifi.mediation.aironet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.adventnet.snmp.LocalSnmpd;
import com.adventnet.snmp.beans.SnmpTarget;
import com.adventnet.wifi.mediation.Device;
import com.adventnet.wifi.mediation.MediationAPI;
import com.adventnet.wifi.mediation.SNMPCredentials;
import com.adventnet.wifi.mediation.beans.AbstractBean;
import com.adventnet.wifi.mediation.beans.RadioBean;
import com.adventnet.wifi.mediation.relational.Row;

/**
 * The Aironet of devices/lab/Templates.xml of the test resources, whose agent is the local snmpd
 * and whose radios are its interfaces.
 */
public class AironetDOFetcherTest {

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
	public void readsEachRadioWithTheChannelOfItsPhysicalLayer() throws Exception {
		// These device numbers select the Aironet templates; the credentials point at the test
		// agent's port.
		Device device = new Device("127.0.0.1", 93, 1200);
		device.setSNMPCredentials(new SNMPCredentials(agent.port, "public", "private"));

		AbstractBean[] radios = MediationAPI.getAccessPointDetails(device, 1);

		SnmpTarget target = new SnmpTarget();
		target.setTargetHost("127.0.0.1");
		target.setTargetPort(agent.port);
		// ifNumber.0 holds the interface count, so it should equal the number of radios returned.
		target.setObjectID(".1.3.6.1.2.1.2.1.0");
		assertEquals(Integer.parseInt(target.snmpGet()), radios.length);
		// ifType of interface 1, which the lab templates read as the first radio's channel.
		target.setObjectID(".1.3.6.1.2.1.2.2.1.3.1");
		String ifType = target.snmpGet();
		target.releaseResources();
		RadioBean first = (RadioBean) radios[0];
		assertEquals(Integer.parseInt(ifType), first.getChannel());
		// The channel is stored as the bean's channel, not kept under the DSSSChannel column name.
		assertFalse(((Row) first.getAllData()).isColumnPresent("DSSSChannel"));
	}
}
