/*
 * Runs the public mediation calls against a lab device whose SNMP agent is started locally once
 * for the class. The calls cover configuring, reading, rebooting and upgrading firmware. Each test
 * builds a Device whose credentials point at that agent, calls MediationAPI and checks the
 * returned ConfigResult. Several tests then read the agent directly with an SnmpTarget to confirm
 * the value really arrived. Firmware upgrades answer IN_PROGRESS at once and report their outcome
 * later through a listener on another thread. The tests wait on that listener through a queue.
 */
package com.adventnet.wifi.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.LinkedHashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.adventnet.snmp.LocalSnmpd;
import com.adventnet.snmp.beans.SnmpTarget;
import com.adventnet.wifi.mediation.beans.AbstractBean;
import com.adventnet.wifi.mediation.beans.ExpressBean;
import com.adventnet.wifi.mediation.beans.FirmwareBean;
import com.adventnet.wifi.mediation.beans.SSIDBean;
import com.adventnet.wifi.mediation.exception.ModelNotSupportedException;

/**
 * The access point of these tests is a Netgear WG102 (devices/lab/Templates.xml of the test
 * resources) whose agent is the local snmpd.
 */
public class MediationAPITest {

	/**
	 * Shared by every test so one agent process serves the whole class; its port goes into each
	 * device's credentials.
	 */
	private static LocalSnmpd agent;

	@BeforeClass
	public static void setUp() throws Exception {
		// Selects the JDK's built-in DOM parser factory before any template XML is parsed; as a
		// system property it stays set for the rest of the run.
		System.setProperty("javax.xml.parsers.DocumentBuilderFactory", "com.sun.org.apache.xerces.internal.jaxp.DocumentBuilderFactoryImpl");
		agent = LocalSnmpd.start();
	}

	@AfterClass
	public static void tearDown() {
		// agent stays null when start throws, so this guard keeps teardown from adding a
		// NullPointerException to the setup error.
		if (agent != null) {
			agent.stop();
		}
	}

	private static Device accessPoint() throws Exception {
		// Constructing the Device already checks the model against the templates, as the last test
		// shows, so this helper fails at once if the lab templates change.
		Device device = new Device("127.0.0.1", 90, 701);
		device.setSNMPCredentials(new SNMPCredentials(agent.port, "public", "private"));
		return device;
	}

	@Test
	public void configuresTheSystemValuesTheAgentTakesAndReportsTheOneItRefuses() throws Exception {
		ExpressBean bean = new ExpressBean();
		bean.setSysName("lab-ap-1");
		// the agent's configuration fixes sysLocation, so it refuses to set it
		bean.setSysLocation("second floor");

		ConfigResult result = MediationAPI.configureAccessPoint(accessPoint(), bean);

		assertEquals(ConfigResult.PARTIAL_SUCCESS, result.getStatus());
		LinkedHashMap byAttribute = result.getAttributeResult();
		assertTrue(((CmdResult) byAttribute.get("sysName")).isConfigured());
		assertFalse(((CmdResult) byAttribute.get("sysLocation")).isConfigured());
		// sysContact was never set on the bean, so it gets no entry at all rather than a failed
		// one.
		assertFalse(byAttribute.containsKey("sysContact"));
		// The refused sysLocation is the only failure counted.
		assertEquals(1, result.getFailedResults().length);

		// Reads sysName.0 straight from the agent, so the test shows the SET really landed and not
		// only that the result claims it did.
		SnmpTarget target = new SnmpTarget();
		target.setTargetHost("127.0.0.1");
		target.setTargetPort(agent.port);
		target.setObjectID(".1.3.6.1.2.1.1.5.0");
		assertEquals("lab-ap-1", target.snmpGet());
		target.releaseResources();
	}

	@Test
	public void readsTheSystemValuesIntoAnExpressBean() throws Exception {
		AbstractBean[] beans = MediationAPI.getAccessPointDetails(accessPoint(), 7);

		assertEquals(1, beans.length);
		assertEquals("testlab", ((ExpressBean) beans[0]).getSysLocation());
	}

	@Test
	public void setsTheSsidOnTheRadiosTheDriverReadsFromTheAgent() throws Exception {
		Device device = dlink();
		SSIDBean bean = new SSIDBean();
		bean.setSSID("lab-net");
		bean.setMainSSID(true);

		ConfigResult result = MediationAPI.configureAccessPoint(device, bean);

		assertEquals(ConfigResult.SUCCESS, result.getStatus());
		SnmpTarget target = new SnmpTarget();
		target.setTargetHost("127.0.0.1");
		target.setTargetPort(agent.port);
		// The driver writes the SSID to sysContact.0 of the lab agent, so reading that object back
		// shows the value arrived.
		target.setObjectID(".1.3.6.1.2.1.1.4.0");
		assertEquals("lab-net", target.snmpGet());
		target.releaseResources();
	}

	private static Device dlink() throws Exception {
		Device device = new Device("127.0.0.1", 91, 2700);
		device.setSNMPCredentials(new SNMPCredentials(agent.port, "public", "private"));
		return device;
	}

	@Test
	public void rebootsThroughTheRebootTemplate() throws Exception {
		ConfigResult result = MediationAPI.rebootAccessPoint(dlink());

		assertEquals(ConfigResult.SUCCESS, result.getStatus());
		// The reboot outcome is keyed under "reboot" in the same map that holds attribute results.
		assertTrue(((CmdResult) result.getAttributeResult().get("reboot")).isConfigured());
	}

	@Test
	public void reportsAnUpgradeAfterWhichTheVersionDidNotChangeAsNotTakenPlace() throws Exception {
		Device device = dlink();
		// With capacity one, the listener's add throws IllegalStateException if a second event
		// arrives before the first is polled.
		final ArrayBlockingQueue<FirmwareUpgradeEvent> events = new ArrayBlockingQueue<FirmwareUpgradeEvent>(1);
		FirmwareBean bean = new FirmwareBean();
		bean.setTftpCredentails(new TftpCredentials("127.0.0.1"));
		bean.setImageFilePath("dwl2700-2.1.bin");
		bean.registerForFirmwareUpgradeStatus(new FirmwareUpgradeStatusListener() {
			public void firmwareUpdate(FirmwareUpgradeEvent event) {
				events.add(event);
			}
		}, 0, 1);

		// The call returns at once; the real outcome comes later through the listener.
		assertEquals(ConfigResult.IN_PROGRESS, MediationAPI.configureAccessPoint(device, bean).getStatus());

		// poll returns null after 20 seconds without an event, and the next line would then fail
		// with a NullPointerException rather than an assertion message.
		FirmwareUpgradeEvent event = events.poll(20, TimeUnit.SECONDS);
		assertEquals(FirmwareUpgradeEvent.FWUPGRADE_NOT_TAKEN_PLACE, event.getStatus());
		// the upgrade's worker releases the device's session after it has notified: read once it is done
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// The worker is found by its thread name; join waits at most 20 seconds and returns at
			// once if the thread has already ended.
			if (t.getName().equals("NotifyFWUpgrade_th")) {
				t.join(20000);
			}
		}
		// The version did not change, so reading it now must give the version the event recorded
		// as the older one.
		assertEquals(MediationAPI.getFirmwareVersion(device), event.getOlderVersion());
	}

	@Test
	public void reportsAnUpgradeWhoseRequestCannotBeBuiltAsFailed() throws Exception {
		final ArrayBlockingQueue<FirmwareUpgradeEvent> events = new ArrayBlockingQueue<FirmwareUpgradeEvent>(1);
		FirmwareBean bean = new FirmwareBean();
		// no TFTP server, so the upgrade request cannot be built
		bean.setImageFilePath("dwl2700-2.1.bin");
		bean.registerForFirmwareUpgradeStatus(new FirmwareUpgradeStatusListener() {
			public void firmwareUpdate(FirmwareUpgradeEvent event) {
				events.add(event);
			}
		}, 0, 1);

		// Even a request that cannot be built first reports IN_PROGRESS; the failure only reaches
		// the caller as an event.
		assertEquals(ConfigResult.IN_PROGRESS, MediationAPI.upgradeFirmware(dlink(), bean).getStatus());

		FirmwareUpgradeEvent event = events.poll(20, TimeUnit.SECONDS);
		assertEquals(FirmwareUpgradeEvent.FWUPGRADE_FAILED, event.getStatus());
	}

	@Test(expected = ModelNotSupportedException.class)
	public void refusesAModelTheTemplatesDoNotName() throws Exception {
		// Constructing the Device is enough, because the constructor itself throws for a model the
		// templates do not name.
		new Device("127.0.0.1", 90, 702);
	}
}
