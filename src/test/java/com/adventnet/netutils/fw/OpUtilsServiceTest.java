package com.adventnet.netutils.fw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import testsupport.TestDb;

/**
 * On a start that is not the first one, the module's service puts the subnet scans cut short by the stop (in
 * progress or waiting in the queue) back to not scanned, on a thread of its own; finished scans stay as they are.
 * The trap listener stays as saved (off until started).
 * (stop() kills every nmap process of the machine by name, so it is not run here.)
 */
public class OpUtilsServiceTest {

	private static final String SUBNETS = "('127.0.10.0', '127.0.10.4', '127.0.10.8')";

	@BeforeClass
	public static void serverFolder() throws Exception {
		System.setProperty("server.dir", Files.createTempDirectory("opu_service").toString());
	}

	@After
	public void cleanUp() throws Exception {
		TestDb.sql("DELETE FROM SubNetwork WHERE NETWORKADDRESS IN " + SUBNETS + " AND SUBNETMASKADDRESS = '255.255.255.252'");
	}

	@Test
	public void startResetsInterruptedSubnetScans() throws Exception {
		TestDb.sql("INSERT INTO SubNetwork (NETWORKADDRESS, SUBNETMASKADDRESS, STATUS) VALUES ('127.0.10.0', '255.255.255.252', 1),"
				+ " ('127.0.10.4', '255.255.255.252', 4), ('127.0.10.8', '255.255.255.252', 2)");
		String query = "SELECT NETWORKADDRESS, STATUS FROM SubNetwork WHERE NETWORKADDRESS IN " + SUBNETS + " AND SUBNETMASKADDRESS = '255.255.255.252' ORDER BY NETWORKADDRESS";

		new OpUtilsService().start();

		List<String> rows = TestDb.rows(query);
		for (int i = 0; i < 40 && !rows.toString().equals("[127.0.10.0|0, 127.0.10.4|0, 127.0.10.8|2]"); i++) {
			Thread.sleep(250);
			rows = TestDb.rows(query);
		}
		assertEquals("[127.0.10.0|0, 127.0.10.4|0, 127.0.10.8|2]", rows.toString());
	}

	@Test
	public void startKeepsTheTrapListenerAsSaved() throws Exception {
		List<String> severe = new ArrayList<>();
		Handler handler = new Handler() {
			public void publish(LogRecord r) {
				if (r.getLevel() == Level.SEVERE) {
					severe.add(r.getMessage());
				}
			}
			public void flush() {
			}
			public void close() {
			}
		};
		Logger log = Logger.getLogger(OpUtilsService.class.getName());
		log.addHandler(handler);
		try {
			new OpUtilsService().start();
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				if (t.getClass().getName().endsWith("$PostProcessServerStart")) {
					t.join(30000);
				}
			}
		} finally {
			log.removeHandler(handler);
		}
		assertEquals(List.of(), severe);
		assertFalse(TrapSettingsUseBean.getInstance().isListening());
	}

	/**
	 * With its switch on (StaticProperty TRAP_LISTENER = 1, saved 0), the start's post-start thread listens for traps on
	 * UDP 162 and stores each trap it gets (TrapData) with its source.
	 */
	@Test
	public void startListensForTrapsWhenTheSwitchIsOn() throws Exception {
		try (java.net.DatagramSocket free = new java.net.DatagramSocket(162)) {
		} catch (java.net.SocketException inUse) {
			org.junit.Assume.assumeNoException("UDP 162 is taken on this machine", inUse);
		}
		TestDb.sql("UPDATE StaticProperty SET VALUE = '1' WHERE KEY = 'TRAP_LISTENER'", "DELETE FROM TrapData WHERE TRAP_OID_NUMBER LIKE '.1.3.6.1.4.1.99999.%'");
		try {
			new OpUtilsService().start();
			for (int i = 0; i < 100 && !TrapSettingsUseBean.getInstance().isListening(); i++) {
				Thread.sleep(200);
			}
			assertEquals(true, TrapSettingsUseBean.getInstance().isListening());
			Process trap = new ProcessBuilder("snmptrap", "-v", "2c", "-c", "public", "127.0.0.1:162", "", ".1.3.6.1.4.1.99999.0.7",
					".1.3.6.1.2.1.1.5.0", "s", "opu-trap-test").redirectErrorStream(true).start();
			assertEquals(0, trap.waitFor());
			List<String> rows = List.of();
			for (int i = 0; i < 50 && rows.isEmpty(); i++) {
				Thread.sleep(200);
				rows = TestDb.rows("SELECT TRAP_OID_NUMBER, SOURCE FROM TrapData WHERE TRAP_OID_NUMBER LIKE '.1.3.6.1.4.1.99999.%'");
			}
			assertEquals("[.1.3.6.1.4.1.99999.0.7|127.0.0.1]", rows.toString());
		} finally {
			TrapSettingsUseBean.getInstance().stopListening();
			TestDb.sql("UPDATE StaticProperty SET VALUE = '0' WHERE KEY = 'TRAP_LISTENER'", "DELETE FROM TrapData WHERE TRAP_OID_NUMBER LIKE '.1.3.6.1.4.1.99999.%'");
		}
	}
}
