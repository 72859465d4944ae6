/*
 * Prepares an SNMP credential bound to a fixed MOID and mapped to a new configuration profile,
 * turns addDeviceToNCM on, then announces a server object with that MOID and address to the
 * discovery. A log handler signals each finished hand-on through a semaphore. The test polls for
 * the mapping row, then announces the device again with standard error captured, and checks that
 * no key clash was printed and that there is still one mapping. tearDown deletes by address and
 * MOID after each test.
 */
package com.adventnet.ncm.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.server.discovery.DiscoveryUtil;
import com.adventnet.me.opmanager.server.discovery.NetworkDiscovery;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.nms.util.NmsUtil;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.After;
import org.junit.Test;

/**
 * A device the server discovered joins the configuration inventory in the background (the
 * discovery hands it on while the system setting addDeviceToNCM is true): it is mapped to its server
 * object and gets the configuration SNMP profile that matches its server SNMP credential. A rediscovery
 * hands it on again and keeps the one mapping, with no failed insert.
 */
public class NCMDiscoveryschedulerTest {

	/**
	 * A fixed address and MOID that tearDown uses to find the rows the test and the hand-on
	 * created.
	 */
	private static final String IP = "127.0.0.9";
	private static final long MOID = 990801L;
	private long credential;
	private long profile;

	private static String first(Statement st, String sql) throws Exception {
		try (ResultSet rs = st.executeQuery(sql)) {
			return rs.next() ? rs.getString(1) : null;
		}
	}

	@After
	public void tearDown() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			// Rows naming the device are deleted before the NCMResource row itself.
			for (String table : new String[] {"NCMDeviceToSNMPMapping", "NCMResourcesInfo", "NCMManagedStateHolder", "NCMResourceCustomColumn"}) {
				st.execute("DELETE FROM " + table + " WHERE RESOURCEID IN (SELECT RESOURCEID FROM NCMResource WHERE ADDRESS = '" + IP + "')");
			}
			st.execute("DELETE FROM NCMResource WHERE ADDRESS = '" + IP + "'");
			st.execute("DELETE FROM OPMToNCMMapping WHERE MOID = " + MOID);
			st.execute("DELETE FROM SystemSettings WHERE PROPNAME = 'addDeviceToNCM'");
			st.execute("DELETE FROM SNMPCredentialMap WHERE MOID = " + MOID);
			st.execute("DELETE FROM NCMOPMSNMPProfileMapping WHERE OPMPROFILEID = " + credential);
			st.execute("DELETE FROM NCMCredentialProfile WHERE PROFILEID = " + profile);
			st.execute("DELETE FROM CredentialManager WHERE CREDENTIALID = " + credential);
		}
	}

	@Test
	public void discoveredDeviceIsMappedAndGetsItsSnmpProfile() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			credential = Long.parseLong(first(st, "INSERT INTO CredentialManager (CREDENTIALNAME) VALUES ('disc-test-snmp') RETURNING CREDENTIALID"));
			profile = Long.parseLong(first(st, "INSERT INTO NCMCredentialProfile (PROFILENAME) VALUES ('disc-test-profile') RETURNING PROFILEID"));
			// the system setting that hands discovered devices on, read when the discovery settings load
			st.execute("INSERT INTO SystemSettings (PROPNAME, PROPVAL) VALUES ('addDeviceToNCM', 'true') ON CONFLICT (PROPNAME) DO UPDATE SET PROPVAL = 'true'");
			// The device's MOID uses this credential, and the credential maps to the new profile;
			// this chain is what the device's profile must come from.
			st.execute("INSERT INTO SNMPCredentialMap (MOID, CREDENTIALID) VALUES (" + MOID + ", " + credential + ")");
			st.execute("INSERT INTO NCMOPMSNMPProfileMapping (OPMPROFILEID, NCMPROFILEID) VALUES (" + credential + ", " + profile + ")");
		}

		if (NmsUtil.relapi == null) {
			NmsUtil.relapi = new com.adventnet.nms.store.relational.RelationalAPI();
		}
		OpManagerObject device = new OpManagerObject();
		device.setName("disc-9");
		device.setIpAddress(IP);
		device.setMoID(MOID);
		device.setIsSNMP(true);
		device.setCategory("Router");
		// Fails here if the setting is not in effect for the discovery.
		assertEquals(true, DiscoveryUtil.addToNCM);
		// each hand-on ends with its "Time taken" line
		Semaphore done = new Semaphore(0);
		// Releases one permit for each "Time taken to add device" message for this address, so
		// each acquire below waits for one whole hand-on.
		Handler handler = new Handler() {
			public void publish(LogRecord r) {
				if (String.valueOf(r.getMessage()).startsWith("Time taken to add device " + IP)) {
					done.release();
				}
			}
			public void flush() {
			}
			public void close() {
			}
		};
		// Attached before the first announce so its end is not missed.
		Logger.getLogger(NCMDiscoveryscheduler.class.getName()).addHandler(handler);
		NetworkDiscovery.getInstance().notifyToOtherModules(device);

		String mapped = null;
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			String query = "SELECT m.PROFILEID FROM OPMToNCMMapping o JOIN NCMResource r ON r.RESOURCEID = o.RESOURCEID"
					+ " JOIN NCMDeviceToSNMPMapping m ON m.RESOURCEID = r.RESOURCEID WHERE o.MOID = " + MOID + " AND r.ADDRESS = '" + IP + "'";
			// Polls every 100 ms for up to 10 s for the mapping to appear through its join on
			// address and MOID.
			for (int i = 0; i < 100 && mapped == null; i++) {
				Thread.sleep(100);
				mapped = first(st, query);
			}
		}
		assertEquals(String.valueOf(profile), mapped);

		// the rediscovery hands it on again; a failed insert of the mapping prints its trace
		assertTrue(done.tryAcquire(10, TimeUnit.SECONDS));
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		PrintStream stderr = System.err;
		// Standard error goes to an autoflushing buffer, so a printed trace of a failed insert can
		// be searched.
		System.setErr(new PrintStream(err, true));
		try {
			NetworkDiscovery.getInstance().notifyToOtherModules(device);
			assertTrue(done.tryAcquire(10, TimeUnit.SECONDS));
		} finally {
			// Restored in finally so later tests print to the real stream and the handler is not
			// left attached.
			System.setErr(stderr);
			Logger.getLogger(NCMDiscoveryscheduler.class.getName()).removeHandler(handler);
		}
		// A trace naming the mapping table's primary key would mean the second hand-on tried to
		// insert the mapping again.
		assertFalse(err.toString(), err.toString().contains("opmtoncmmapping_pkey"));
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			assertEquals("1", first(st, "SELECT COUNT(*) FROM OPMToNCMMapping WHERE MOID = " + MOID));
		}
	}
}
