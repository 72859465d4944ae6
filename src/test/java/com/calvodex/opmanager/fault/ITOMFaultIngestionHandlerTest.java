/*
 * Starts the fault service over a test database and sends external JSON events to
 * ITOMFaultIngestionHandler. It checks that an event reaches the device registered under its
 * serial number with the configured severity, and that an unknown serial is refused with 5051. It
 * also checks that a repeated down of a flap-checked alarm code is still accepted once the flap
 * window has passed. The ingest configuration and the serial-number row are written before the
 * service starts, and both tests share that service.
 */
package com.calvodex.opmanager.fault;

import static org.junit.Assert.assertEquals;

import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.nms.eventdb.EventMgr;
import com.adventnet.nms.startnms.NmsService;
import com.me.opmanager.server.cache.DeviceCacheHandler;
import java.util.Properties;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import testsupport.TestConf;
import testsupport.TestDb;

/**
 * An external Meraki event is mapped by its serial number to the device and raised with the severity the ingest
 * configuration gives its severity name; an event for an unknown serial is refused with 5051.
 */
public class ITOMFaultIngestionHandlerTest {

	private static NmsService service;

	@BeforeClass
	public static void startFault() throws Exception {
		// The severity name "high" maps to severity 1, and the test expects the event's "High" to
		// come out as 1. ING_FLAP gets flap criteria with a zero threshold time and a count of 3.
		TestConf.put("IngestEventConfig.xml", "<IngestEventConfig><IngestSeverityConfig ingestSeverityLevel=\"high\" OPMSeverity=\"1\"/>"
				+ "<IngestEventCriteria alarmCode=\"ING_FLAP\" thresholdTime=\"0\" flapCount=\"3\"/></IngestEventConfig>");
		TestDb.sql("INSERT INTO MerakiDeviceDetails (SERIALNUMBER, DEVICEMONAME, ADVANCEMONITORING) VALUES ('Q2XX-ING1', 'ing-mx', TRUE)");
		service = new NmsService();
		service.create(null);
		service.start();
	}

	@AfterClass
	public static void stopFault() throws Exception {
		DeviceCacheHandler.getInstance().removeDevice("ing-mx");
		service.stop();
		service.destroy();
		// Alarm and event entities are the alarm code joined to the device name with an
		// underscore, for example ING_UPLINK_ing-mx.
		TestDb.sql("DELETE FROM MerakiDeviceDetails WHERE SERIALNUMBER = 'Q2XX-ING1'", "DELETE FROM Alert WHERE ENTITY = 'ING_UPLINK_ing-mx'",
				"DELETE FROM Event WHERE ENTITY IN ('ING_UPLINK_ing-mx', 'ING_FLAP_ing-mx')");
		TestConf.removeAll();
	}

	@Test
	public void merakiEventIsRaisedForItsDevice() throws Exception {
		OpManagerObject mx = new OpManagerObject();
		mx.setMoID(990201L);
		mx.setName("ing-mx");
		mx.setDisplayName("Edge MX");
		mx.setCategory("Firewall");
		// The device name ing-mx is the one stored for serial Q2XX-ING1 in setup, which is how an
		// event's serial finds this device.
		DeviceCacheHandler.getInstance().addDevice(mx);
		ITOMFaultIngestionHandler handler = ITOMFaultIngestionHandler.getInstance();

		// Setup inserts no row for Q2XX-NONE, so this event is refused with 5051.
		assertEquals(5051, handler.ingestEvent("meraki", "{\"severity\":\"High\",\"message\":\"uplink down\",\"alarmCode\":\"ING_UPLINK\",\"eventType\":\"Uplink\",\"serialNumber\":\"Q2XX-NONE\"}"));
		// 3000 means the event was accepted; the alarm it raises is looked up afterwards.
		assertEquals(3000, handler.ingestEvent("meraki", "{\"severity\":\"High\",\"message\":\"uplink down\",\"alarmCode\":\"ING_UPLINK\",\"eventType\":\"Uplink\",\"serialNumber\":\"Q2XX-ING1\"}"));
		Properties alarm = null;
		// Polls up to 50 times at 100 ms, about 5 seconds, because the alarm does not exist yet
		// when ingestEvent returns.
		for (int i = 0; i < 50 && alarm == null; i++) {
			Thread.sleep(100);
			alarm = EventMgr.getFaultMgr().getPropertiesOfAlert("ING_UPLINK_ing-mx");
		}
		// The expected severity 1 is the configured value for "high", not the event's own text.
		assertEquals("ING_UPLINK|ing-mx|1", alarm.getProperty("ALARMCODE") + "|" + alarm.getProperty("source") + "|" + alarm.getProperty("severity"));
	}

	@Test
	public void aSecondDownAfterTheFlapWindowIsTaken() throws Exception {
		OpManagerObject mx = new OpManagerObject();
		mx.setMoID(990201L);
		mx.setName("ing-mx");
		mx.setDisplayName("Edge MX");
		mx.setCategory("Firewall");
		DeviceCacheHandler.getInstance().addDevice(mx);
		ITOMFaultIngestionHandler handler = ITOMFaultIngestionHandler.getInstance();
		String down = "{\"severity\":\"High\",\"message\":\"uplink flapping\",\"alarmCode\":\"ING_FLAP\",\"eventType\":\"Uplink\",\"serialNumber\":\"Q2XX-ING1\"}";

		// Two identical down events of the flap-checked code ING_FLAP; both must be accepted.
		assertEquals(3000, handler.ingestEvent("meraki", down));
		// the window is 0 minutes, so the first down is out of it by now
		Thread.sleep(20);
		assertEquals(3000, handler.ingestEvent("meraki", down));
	}
}
