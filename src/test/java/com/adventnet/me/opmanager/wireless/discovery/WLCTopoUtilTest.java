/*
 * Starts a local snmpd that answers fixed values under the controller's AP table for one access
 * point, starts an NmsService, and drives WLCTopoUtil against a controller object pointed at that
 * agent. One test saves an AP and turns it into a device through advanced monitoring. It checks
 * that the MOID stays the same and that the hardware row is filled from the agent. The other test
 * runs two removal passes that leave a second AP out, then expects the AP and its APDetails row to
 * be gone. Class setup skips the tests when snmpd is missing or does not stay up; class teardown
 * deletes the test objects and their rows by MOID.
 */
package com.adventnet.me.opmanager.wireless.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.nms.startnms.NmsService;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import java.io.File;
import java.net.DatagramSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;
import java.util.Properties;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * An access point of a wireless LAN controller (snmpd on 127.0.0.1 answering the controller's AP table for it):
 * advanced monitoring turns the AP into a device of its own, keeping its MOID and taking model, serial number and
 * software version from the controller. An access point the controller stops reporting is removed, with its row.
 */
public class WLCTopoUtilTest {

	/**
	 * Base OID of the AP table; each overridden object appends a column number and the AP's index
	 * to it.
	 */
	private static final String AP_TABLE = ".1.3.6.1.4.1.14179.2.2.1.1.";
	/**
	 * Decimal octets of 00:18:0a:01:02:03 (0x18 = 24, 0x0a = 10). This value serves both as the
	 * OID index in the agent config and as the MACINDECIMAL of the lobby AP, so that AP is the one
	 * the agent answers for.
	 */
	private static final String MAC = "0.24.10.1.2.3";

	/**
	 * The service, agent and port are shared by both tests and torn down once. service stays null
	 * when setup was skipped, and teardown checks for that.
	 */
	private static NmsService service;
	private static Process agent;
	private static int port;

	@BeforeClass
	public static void start() throws Exception {
		File bin = new File("/usr/sbin/snmpd");
		// assumeTrue in a @BeforeClass method marks every test as skipped, not failed, on hosts
		// without snmpd.
		assumeTrue("snmpd is not installed", bin.canExecute());
		try (DatagramSocket s = new DatagramSocket(0)) {
			// Binds an ephemeral UDP port only to learn a free number, then closes the socket so
			// snmpd can bind that port.
			port = s.getLocalPort();
		}
		Path dir = Files.createTempDirectory("snmpd");
		Files.writeString(dir.resolve("snmpd.conf"), "agentAddress udp:127.0.0.1:" + port + "\n"
				+ "rocommunity public 127.0.0.1\n"
				+ "override " + AP_TABLE + "8." + MAC + " octet_str \"8.10.151.0\"\n"
				+ "override " + AP_TABLE + "16." + MAC + " octet_str \"AIR-AP2802I-E-K9\"\n"
				+ "override " + AP_TABLE + "17." + MAC + " octet_str \"FGL2231A0BC\"\n"
				+ "override .1.3.6.1.4.1.14179.2.2.2.1.4." + MAC + ".0 integer 6\n"
				+ "override .1.3.6.1.4.1.14179.2.2.2.1.4." + MAC + ".1 integer 36\n");
		// -f keeps snmpd in the foreground so the Process handle is the agent itself, -Lf logs to
		// a file, -C skips the default config files and -c loads only this one.
		ProcessBuilder pb = new ProcessBuilder(bin.getPath(), "-f", "-Lf", dir.resolve("log").toString(), "-C", "-c", dir.resolve("snmpd.conf").toString());
		pb.environment().put("SNMP_PERSISTENT_DIR", dir.resolve("persist").toString());
		// A private persistent directory keeps snmpd away from the system's state. The empty MIBS
		// setting stops MIB loading, which the config does not need because it uses numeric OIDs
		// only.
		pb.environment().put("MIBS", "");
		pb.redirectErrorStream(true).redirectOutput(dir.resolve("out").toFile());
		agent = pb.start();
		// A fixed wait lets the agent bind. If it has exited by then, for example over a taken
		// port or a bad config, the tests are skipped.
		Thread.sleep(1500);
		assumeTrue("snmpd did not start", agent.isAlive());
		// The service is created and then started; teardown undoes this with stop() and then
		// destroy().
		service = new NmsService();
		service.create(null);
		service.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		if (service != null) {
			// the access point (with its interface) and the controller, and the rows of the access point
			TopoAPI topo = (TopoAPI) NmsUtil.getAPI("TopoAPI");
			// Each name is looked up, and a missing one is passed over. The MOID is read before
			// deleteObject, so the rows in the listed tables can still be deleted by it
			// afterwards.
			for (String n : new String[] {"wlt-ap-lobby", "wlt-ap-gone", "wlt-wlc"}) {
				ManagedObject mo = topo.getByName(n);
				if (mo == null) {
					continue;
				}
				long moid = mo.getMoID();
				topo.deleteObject(mo, true, true);
				try (Connection c = RelationalAPI.getInstance().getConnection()) {
					for (String t : new String[] {"APDetails", "HardwareComponent", "HardwareInformation", "ManagedObject", "ManagedObjectID"}) {
						try (PreparedStatement ps = c.prepareStatement("DELETE FROM " + t + " WHERE MOID = ?")) {
							ps.setLong(1, moid);
							ps.executeUpdate();
						}
					}
				}
			}
			service.stop();
			service.destroy();
		}
		// The agent may exist even when the service does not, so it is stopped on its own check.
		if (agent != null) {
			agent.destroy();
		}
	}

	/**
	 * Returns APDetails.ADVANCEMONITORING as text for the named AP, or null when the AP has no
	 * row; the removal test relies on that null to prove the row is gone.
	 */
	private static String advanceMonitoring(String ap) throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection();
				PreparedStatement ps = c.prepareStatement("SELECT ADVANCEMONITORING FROM APDetails WHERE NAME = ?")) {
			ps.setString(1, ap);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getString(1) : null;
			}
		}
	}

	private static void addController(TopoAPI topo) throws Exception {
		OpManagerObject wlc = new OpManagerObject();
		wlc.setName("wlt-wlc");
		wlc.setIpAddress("127.0.0.1");
		wlc.setType("Cisco WLC 5520");
		wlc.setCategory("WirelessLANController");
		wlc.setCommunity("public");
		wlc.setVersion("v2");
		wlc.setSnmpport(port);
		topo.addObject(wlc);
	}

	/**
	 * Builds the properties createAndSaveAPMO takes: the name as both NAME and APNAME, the colon
	 * MAC and its decimal form, 'wlt-wlc' as reporting controller, and the AP template.
	 */
	private static Properties ap(String name, String mac, String decimal) {
		Properties ap = new Properties();
		ap.setProperty("NAME", name);
		ap.setProperty("APNAME", name);
		ap.setProperty("MACADDRESS", mac);
		ap.setProperty("MACINDECIMAL", decimal);
		ap.setProperty("REPORTSERVER", "wlt-wlc");
		ap.setProperty("ipAddress", "127.0.0.1");
		ap.setProperty("APTEMPLATE", "Cisco Access Point");
		return ap;
	}

	@Test
	public void accessPointTheControllerStopsReportingIsRemovedWithItsRow() throws Exception {
		TopoAPI topo = (TopoAPI) NmsUtil.getAPI("TopoAPI");
		// The controller may already exist if the other test ran first, so it is added only when
		// missing.
		if (topo.getByName("wlt-wlc") == null) {
			addController(topo);
		}
		// Removes an APDetails row left by an earlier run so the AP is saved fresh.
		try (Connection c = RelationalAPI.getInstance().getConnection();
				PreparedStatement ps = c.prepareStatement("DELETE FROM APDetails WHERE NAME = 'wlt-ap-gone'")) {
			ps.executeUpdate();
		}
		WLCTopoUtil util = WLCTopoUtil.getInstance();
		assertNotNull(util.createAndSaveAPMO("wlt-wlc", ap("wlt-ap-gone", "00:18:0a:01:02:04", "0.24.10.1.2.4")));
		// A freshly saved AP starts with advanced monitoring 'false'.
		assertEquals("false", advanceMonitoring("wlt-ap-gone"));
		// the controller's AP table (as its REST listener hands it on) lists the other AP only: on the second miss it goes
		for (int i = 0; i < 2; i++) {
			// The list holds the decimal indexes the controller still reports. 'wlt-ap-gone' was
			// saved under index 0.24.10.1.2.4, so it is absent from both passes.
			util.handleRemovedAccessPoints("wlt-wlc", List.of(MAC));
		}
		// Both the topology object and its APDetails row must be gone.
		assertNull(topo.getByName("wlt-ap-gone"));
		assertNull(advanceMonitoring("wlt-ap-gone"));
	}

	@Test
	public void advancedMonitoringMakesTheAccessPointADevice() throws Exception {
		TopoAPI topo = (TopoAPI) NmsUtil.getAPI("TopoAPI");
		// Removes the lobby AP and the controller left by an earlier run or by the other test, so
		// the AP is not already a device.
		for (String n : new String[] {"wlt-ap-lobby", "wlt-wlc"}) {
			if (topo.getByName(n) != null) {
				topo.deleteObject(topo.getByName(n), false, true);
			}
		}
		try (Connection c = RelationalAPI.getInstance().getConnection();
				PreparedStatement ps = c.prepareStatement("DELETE FROM APDetails WHERE NAME = 'wlt-ap-lobby'")) {
			ps.executeUpdate();
		}
		addController(topo);
		WLCTopoUtil util = WLCTopoUtil.getInstance();
		// Saved with MACINDECIMAL equal to MAC, the index the agent holds overrides for.
		ManagedObject added = util.createAndSaveAPMO("wlt-wlc", ap("wlt-ap-lobby", "00:18:0a:01:02:03", MAC));
		assertNotNull(added);
		// Kept so the test can check that the conversion reuses this MOID and does not create a
		// new object.
		long moid = added.getMoID();
		assertEquals("false", advanceMonitoring("wlt-ap-lobby"));

		assertTrue(util.addOpmObjectForAP("wlt-ap-lobby"));
		ManagedObject device = topo.getByName("wlt-ap-lobby");
		// The class name is the failure message, so a failed run shows what type actually came
		// back.
		assertTrue(device.getClass().getName(), device instanceof OpManagerObject);
		assertEquals(moid, (long) device.getMoID());
		assertEquals("true", advanceMonitoring("wlt-ap-lobby"));
		try (Connection c = RelationalAPI.getInstance().getConnection();
				PreparedStatement ps = c.prepareStatement("SELECT HW_MODEL, HW_SERIALNUMBER, HW_OSVERSION FROM HardwareInformation WHERE MOID = ?")) {
			ps.setLong(1, moid);
			try (ResultSet rs = ps.executeQuery()) {
				assertTrue(rs.next());
				// Model, serial and version must equal the agent's override values for columns 16,
				// 17 and 8 of the AP entry.
				assertEquals("AIR-AP2802I-E-K9 FGL2231A0BC 8.10.151.0", rs.getString(1) + " " + rs.getString(2) + " " + rs.getString(3));
			}
		}
	}
}
