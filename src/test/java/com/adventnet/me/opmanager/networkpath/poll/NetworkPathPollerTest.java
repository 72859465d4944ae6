package com.adventnet.me.opmanager.networkpath.poll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testsupport.TestDb.rows;
import static testsupport.TestDb.sql;

import com.adventnet.me.itom.framework.ITOMSecurityUtil;
import com.adventnet.me.opmanager.server.util.OpManagerUtil;
import com.adventnet.nms.poll.PolledData;
import com.adventnet.nms.poll.ProtocolProvider;
import com.adventnet.nms.startnms.NmsService;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.FileConstants;
import com.adventnet.nms.util.NmsUtil;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.apache.commons.codec.digest.DigestUtils;
import org.junit.After;
import org.junit.Assume;
import org.junit.Test;
import testsupport.TestConf;

/**
 * A network path from this server to 127.0.0.1, traced with the system traceroute (LOCAL_POLL_USING TRACERT): the poll,
 * run by the provider of its protocol (NETWORKPATH of conf/polling.conf),
 * stores the hop, the latency and packet loss of the path, and brings the path that was down back up (its down period
 * closed, an UP event raised). A path to the server itself has no link.
 */
public class NetworkPathPollerTest {

	/**
	 * A fixed poll id keeps this test's hop, link and statistics rows apart from any others.
	 */
	private static final String PATH = "npp-path";
	private static final long POLLID = 990401L;
	/**
	 * Name and value pairs: even indexes are setting names and odd indexes are their values.
	 */
	private static final String[] SETTINGS = {"LOCAL_POLL_USING", "TRACERT", "REMOTE_POLL_USING", "TRACETCP", "TRACETCP_REQUEST_COUNT", "2",
			"PROCESS_TIME_OUT", "30000", "TRACETCP_MAXHOPS", "5", "IS_LINK_THRESHOLD_VIOLATION_ENABLED", "false"};

	private NmsService service;
	/**
	 * -1 makes tearDown's deletes match nothing when the test stops before the path is added.
	 */
	private long moId = -1;
	/**
	 * Saved settings as "name|value" rows, so tearDown can restore what the test replaced.
	 */
	private List<String> oldSettings = Collections.emptyList();
	private File tracetcp;
	/**
	 * True only if mkdirs created the directory, so tearDown removes only a directory the test
	 * made.
	 */
	private boolean madeDir;

	@After
	public void tearDown() throws Exception {
		try {
			TopoAPI topo = (TopoAPI) NmsUtil.getAPI("TopoAPI");
			if (topo != null && topo.getByName(PATH) != null) {
				topo.deleteObject(topo.getByName(PATH), false, true);
			}
			sql("DELETE FROM NetworkPathDetails WHERE MONAME = '" + PATH + "'", "DELETE FROM NetworkPathHopDetails WHERE POLLID = " + POLLID,
					"DELETE FROM NetworkPathLinkDetails WHERE POLLID = " + POLLID, "DELETE FROM DownTimeStart WHERE ELEMENTID = " + moId,
					"DELETE FROM DownTimeHistory WHERE ELEMENTID = " + moId, "DELETE FROM Alert WHERE SOURCE = '" + PATH + "'",
					"DELETE FROM Event WHERE SOURCE = '" + PATH + "'");
			// The daily statistics table may not exist when the poll never ran, so its name is
			// first looked up in PostgreSQL's pg_tables in lower case, the form PostgreSQL stores
			// unquoted names in.
			if (!rows("SELECT 1 FROM pg_tables WHERE tablename = '" + statsTable().toLowerCase() + "'").isEmpty()) {
				sql("DELETE FROM " + statsTable() + " WHERE POLLID = " + POLLID);
			}
			for (int i = 0; i < SETTINGS.length; i += 2) {
				sql("DELETE FROM NetworkPathSettings WHERE PROPNAME = '" + SETTINGS[i] + "'");
			}
			for (String old : oldSettings) {
				// A split limit of 2 keeps a value that itself contains "|" whole.
				String[] kv = old.split("\\|", 2);
				sql("INSERT INTO NetworkPathSettings (PROPNAME, PROPVAL) VALUES ('" + kv[0] + "', '" + kv[1] + "')");
			}
			if (tracetcp != null) {
				tracetcp.delete();
				if (madeDir) {
					tracetcp.getParentFile().delete();
				}
			}
			TestConf.removeAll();
		} finally {
			if (service != null) {
				service.stop();
				service.destroy();
			}
		}
	}

	/**
	 * Calendar.MONTH counts from 0, hence +1; nothing is zero-padded, so the 7th of March gives
	 * STATSDATA3_7_ followed by the year.
	 */
	private static String statsTable() {
		Calendar c = Calendar.getInstance();
		return "STATSDATA" + (c.get(Calendar.MONTH) + 1) + "_" + c.get(Calendar.DAY_OF_MONTH) + "_" + c.get(Calendar.YEAR);
	}

	@Test
	public void pathToThisServerIsTracedStoredAndUp() throws Exception {
		// Skips the test instead of failing it on a machine without traceroute.
		Assume.assumeTrue("traceroute is not installed", new File("/usr/sbin/traceroute").canExecute());
		service = new NmsService();
		service.create(null);
		service.start();
		// the encoding of command output, a server parameter
		NmsUtil.setParameter("CHAR_ENCODING", "UTF-8");
		// the settings of the poll, read once when the settings load
		StringBuilder names = new StringBuilder();
		// Builds the quoted IN list, e.g. 'LOCAL_POLL_USING', 'REMOTE_POLL_USING', with a comma
		// before every name after the first.
		for (int i = 0; i < SETTINGS.length; i += 2) {
			names.append(i == 0 ? "'" : ", '").append(SETTINGS[i]).append("'");
		}
		// Read before the delete so that tearDown can restore the earlier values.
		oldSettings = rows("SELECT PROPNAME, PROPVAL FROM NetworkPathSettings WHERE PROPNAME IN (" + names + ")");
		sql("DELETE FROM NetworkPathSettings WHERE PROPNAME IN (" + names + ")");
		for (int i = 0; i < SETTINGS.length; i += 2) {
			sql("INSERT INTO NetworkPathSettings (PROPNAME, PROPVAL) VALUES ('" + SETTINGS[i] + "', '" + SETTINGS[i + 1] + "')");
		}
		// the shipped tracetcp binary and its checksum in the secured keys, checked before every run
		tracetcp = new File(FileConstants.NETWORK_PATH_DIR, "tracetcp.exe");
		madeDir = tracetcp.getParentFile().mkdirs();
		Files.writeString(tracetcp.toPath(), "tracetcp");
		// The checksum is taken over exactly the bytes written to the file, so the check before
		// each run succeeds; loadSecuredKeys rereads the keys so the new one takes effect.
		TestConf.put("itom_secured_keys.conf", "opm.networkPathKey=" + DigestUtils.md5Hex("tracetcp") + "\n");
		ITOMSecurityUtil.getInstance().loadSecuredKeys();

		TopoAPI topo = (TopoAPI) NmsUtil.getAPI("TopoAPI");
		ManagedObject path = new ManagedObject();
		path.setName(PATH);
		path.setDisplayName("NPP Path");
		path.setType("NetworkPath");
		// The path starts in state 2 with critical status; the poll is expected to move it to
		// state 1 with clear status.
		path.setState(2);
		path.setStatus(OpManagerUtil.getInstance().getCriticalSeverity());
		topo.addObject(path);
		moId = topo.getByName(PATH).getMoID();
		// Marks the path down since one minute ago, so bringing it up closes a real down period.
		long downSince = System.currentTimeMillis() - 60000;
		// Source and destination are both this machine, so the trace has a single hop and no link
		// between hops.
		sql("INSERT INTO NetworkPathDetails (MONAME, SOURCE, DESTINATION, PORT) VALUES ('" + PATH + "', '127.0.0.1', '127.0.0.1', 80)",
				"INSERT INTO DownTimeStart (ELEMENTID, STARTTIME) VALUES (" + moId + ", " + downSince + ")");
		PolledData pd = new PolledData();
		pd.setId(POLLID);
		pd.setName("NetworkPath");
		pd.setAgent(PATH);
		pd.setParentObj(PATH);

		// the provider that conf/polling.conf names for the protocol runs the poll
		String conf;
		try (InputStream in = getClass().getResourceAsStream("/conf/polling.conf")) {
			conf = new String(in.readAllBytes());
		}
		// Captures the quoted class name after NETWORKPATH=, which is then instantiated with its
		// no-argument constructor.
		Matcher provider = Pattern.compile("NETWORKPATH=\"([^\"]+)\"").matcher(conf);
		assertTrue("polling.conf names the network path provider", provider.find());
		((ProtocolProvider) Class.forName(provider.group(1)).getDeclaredConstructor().newInstance()).collectData(new Vector<>(List.of(pd)));
		// Waits up to 300 × 100 ms, 30 seconds, the same as PROCESS_TIME_OUT.
		for (int i = 0; i < 300 && rows("SELECT 1 FROM NetworkPathHopDetails WHERE POLLID = " + POLLID).isEmpty(); i++) {
			Thread.sleep(100);
		}

		assertEquals(List.of("1|127.0.0.1|0"), rows("SELECT HOPNUMBER, IPADDRESS, CAST(PACKETLOSS AS INTEGER) FROM NetworkPathHopDetails WHERE POLLID = " + POLLID));
		assertEquals(List.of(), rows("SELECT SOURCEIP FROM NetworkPathLinkDetails WHERE POLLID = " + POLLID));
		// the latency of a round trip on this machine: 0 ms, or a few under load
		assertEquals(List.of("NETWORK_PATH_LATENCY|true", "NETWORK_PATH_PACKETLOSS|0"),
				rows("SELECT INSTANCE, CASE WHEN INSTANCE = 'NETWORK_PATH_LATENCY' THEN CAST(VAL BETWEEN 0 AND 100 AS TEXT) ELSE CAST(CAST(VAL AS INTEGER) AS TEXT) END FROM "
						+ statsTable() + " WHERE POLLID = " + POLLID + " ORDER BY INSTANCE"));
		assertEquals(1, topo.getByName(PATH).getState());
		assertEquals(OpManagerUtil.getInstance().getClearSeverity(), topo.getByName(PATH).getStatus());
		// the down period is closed
		assertEquals(List.of(), rows("SELECT 1 FROM DownTimeStart WHERE ELEMENTID = " + moId));
		// Closing the period moves it from DownTimeStart into exactly one DownTimeHistory row.
		assertEquals(List.of("1"), rows("SELECT COUNT(*) FROM DownTimeHistory WHERE ELEMENTID = " + moId));
		List<String> events = List.of();
		for (int i = 0; i < 50 && events.isEmpty(); i++) {
			Thread.sleep(100);
			events = rows("SELECT ENTITY, ALARMCODE FROM Event WHERE SOURCE = '" + PATH + "'");
		}
		assertEquals(List.of("NETWORK_PATH_" + moId + "|NETWORK_PATH_UP"), events);
		// After the poll has run, the poll can still be added to the poll cache.
		assertTrue(NetworkPathPollCache.getInstance().addPoll(pd));
	}
}
