/*
 * Three tests run discovery against a live database and check its outcome. The first inserts an
 * AddressConfiguration row with ICMP and TCP discovery off and clears the USE_NMAP_DISCOVERY
 * property, then asks IPAPI to evaluate a ping of localhost and of a name that cannot resolve. The
 * second runs a DiscoveryEngine over a one-entry list and waits on a latch for its completion
 * callback. The third starts the tool in a child JVM and counts the elements it left. The field id
 * carries the inserted row's key from the first test to clean(), which deletes that row.
 */
package com.adventnet.nms.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.protocol.ip.IPAPI;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Test;

/**
 * With nmap discovery on (its default) and ICMP and TCP discovery off in the address configuration,
 * a discovery finds a host alive only by the discovery engine's nmap ping: this machine is up, a name
 * that does not resolve is not. The README tool `DiscoveryEngine x` finds the 19 listed addresses of
 * 127.0.0. alive by nmap, each becomes an element with its address's interface, and the tool exits.
 */
public class DiscoveryEngineTest {

	/**
	 * Key of the AddressConfiguration row that nmapFindsThisMachineAlive inserts. JUnit 4 makes a
	 * new instance for each test, so in the other tests it stays null.
	 */
	private Long id;

	@After
	public void clean() throws Exception {
		// Only the nmap test sets id, so in the other tests clean() deletes nothing.
		if (id != null) {
			RelationalAPI.getInstance().execute("DELETE FROM AddressConfiguration WHERE ADDRESSID = " + id);
		}
	}

	@Test(timeout = 120000)
	public void nmapFindsThisMachineAlive() throws Exception {
		// RETURNING ADDRESSID hands back the generated key as a one-row result set. The rs.next()
		// call must move onto that row before getLong can read it.
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement();
				ResultSet rs = st.executeQuery("INSERT INTO AddressConfiguration (ADDRESSTYPE, USE_ICMP_DISCOVERY, USE_TCP_DISCOVERY) VALUES ('IPv4', FALSE, FALSE) RETURNING ADDRESSID")) {
			rs.next();
			id = rs.getLong(1);
		}
		// The property is saved and then cleared, so the lookup sees it unset. The finally block
		// puts it back only when it had a value, so an unset property stays unset after the test.
		String nmap = System.getProperty("USE_NMAP_DISCOVERY");
		System.clearProperty("USE_NMAP_DISCOVERY");
		try {
			IPAPI ip = (IPAPI) BeanUtil.lookup("IPAPI");
			assertTrue(ip.evaluateResponse("ping", "127.0.0.1", id));
			assertFalse(ip.evaluateResponse("ping", "no-such-host.invalid", id));
		} finally {
			if (nmap != null) {
				System.setProperty("USE_NMAP_DISCOVERY", nmap);
			}
		}
	}

	@Test(timeout = 120000)
	public void aDownHostOfAFixedSizeListIsReportedAndTheDiscoveryCompletes() throws Exception {
		List<String> down = new ArrayList<>();
		// The latch has a count of one, released by discoveryCompleted. The 60-second await is
		// shorter than the 120-second test timeout, so a missing completion fails with the message
		// instead of a bare timeout.
		CountDownLatch completed = new CountDownLatch(1);
		// Arrays.asList gives a fixed-size list, so any add or remove on it inside the engine
		// throws UnsupportedOperationException. The test passes only if the engine leaves the
		// list's size alone.
		new DiscoveryEngine(1L, Arrays.asList("no-such-host.invalid"), new DiscoveryCompletionListener() {
			public void discoverHostCompleted(Long id, DataObject host) {}
			public void discoveryCompleted(Long id) { completed.countDown(); }
			public void hostDown(Long id, String host) { down.add(host); }
			public void hostAdded(Long id, DataObject host) {}
		}, null).start();
		assertTrue("completion not reported", completed.await(60, TimeUnit.SECONDS));
		// Exactly one hostDown report is expected, for the one name that does not resolve.
		assertEquals(Arrays.asList("no-such-host.invalid"), down);
	}

	/**
	 * Counts element–interface–component joins for three of the listed 127.0.0.x addresses. A
	 * result of "3" means each of them became exactly one element with its own interface. first()
	 * returns the count as a string.
	 */
	private static final String ELEMENTS = "SELECT COUNT(*) FROM NetworkElement e JOIN NEInterface i ON i.INTERFACENAME IN"
			+ " ('127.0.0.1', '127.0.0.15', '127.0.0.38') JOIN NEComponent c ON c.RESOURCEID = i.RESOURCEID AND c.NETWORKELEMENTID = e.RESOURCEID";

	/**
	 * Returns the first column of the first row as a string, or null when the query yields no row.
	 */
	private static String first(String sql) throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement();
				ResultSet rs = st.executeQuery(sql)) {
			return rs.next() ? rs.getString(1) : null;
		}
	}

	@Test(timeout = 240000)
	public void listedAliveHostsBecomeElementsAndTheToolExits() throws Exception {
		// Fails at once with a clear message when no executable nmap exists at /usr/bin/nmap,
		// instead of running the whole tool first.
		assertTrue("nmap is not installed", new File("/usr/bin/nmap").canExecute());
		RelationalAPI api = RelationalAPI.getInstance();
		// ON CONFLICT DO NOTHING means RETURNING yields only the severity rows this call actually
		// inserted. STRING_AGG joins their quoted ids, so severities lists just those rows, or is
		// null when both already existed. The finally block then deletes only what this test
		// added.
		String severities = first("WITH s AS (INSERT INTO SeverityNode VALUES ('Clear', 0), ('Critical', 5) ON CONFLICT DO NOTHING RETURNING SEVERITYID)"
				+ " SELECT STRING_AGG(QUOTE_LITERAL(SEVERITYID), ',') FROM s");
		Path out = Files.createTempFile("discovery", ".log");
		try {
			// The child JVM uses the same java binary and classpath as the test.
			// discovery.test.network sets the address prefix to scan, and the argument "x" runs
			// the tool form. Stderr is merged into the log file, so the assertions can show the
			// tool's whole output.
			Process p = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
					"-cp", System.getProperty("java.class.path"), "-Ddiscovery.test.network=127.0.0.", DiscoveryEngine.class.getName(), "x")
					.redirectErrorStream(true).redirectOutput(out.toFile()).start();
			// The 200-second wait is shorter than the 240-second test timeout, so a tool that
			// hangs fails here with the message.
			assertTrue("the tool did not exit", p.waitFor(200, TimeUnit.SECONDS));
			assertEquals(Files.readString(out), 0, p.exitValue());
			assertEquals(Files.readString(out), "3", first(ELEMENTS));
		} finally {
			// Elements are found through NEComponent joined to NEInterface. They must therefore be
			// deleted before the interface rows, which go next; otherwise this subquery would find
			// nothing.
			api.execute("DELETE FROM NCMDevices WHERE RESOURCEID IN (SELECT NETWORKELEMENTID FROM NEComponent c JOIN NEInterface i ON i.RESOURCEID = c.RESOURCEID"
					+ " WHERE i.INTERFACENAME LIKE '127.0.0.%')");
			// Removes the interface resources named IF_ plus one of the addresses.
			api.execute("DELETE FROM NCMDevices WHERE RESOURCENAME LIKE 'IF_127.0.0.%'");
			// Removes the /24 network that the discovery created for 127.0.0.x.
			api.execute("DELETE FROM NCMDevices WHERE RESOURCEID IN (SELECT RESOURCEID FROM Network WHERE NETWORKNAME = '127.0.0.0')");
			if (severities != null) {
				api.execute("DELETE FROM SeverityNode WHERE SEVERITYID IN (" + severities + ")");
			}
			Files.deleteIfExists(out);
		}
	}
}
