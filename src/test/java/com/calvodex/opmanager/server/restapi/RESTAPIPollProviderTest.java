/*
 * vpnTunnelStatusIsPolledAndStored saves a credential and a managed object, links them, seeds the
 * known tunnels and a poll data row, then runs the poller on one PolledData. Values land in the
 * day's STATSDATA table, which the test polls until three instances appear. The second test calls
 * the VPN discovery against the same local HTTP server and checks both a found tunnel and a
 * refused login. Both tests use fixed ids and names, and cleanUp runs before and after the polling
 * test to remove rows from an earlier run.
 */
package com.calvodex.opmanager.server.restapi;

import static org.junit.Assert.assertEquals;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.nms.poll.PolledData;
import com.adventnet.nms.util.NmsUtil;
import com.calvodex.opmanager.server.vpn.VPNUtil;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import org.junit.Test;

/**
 * The REST API poller logs in to a Palo Alto firewall (a local stand-in of its XML API), reads the
 * VPN flows and stores the status of each known tunnel: 1 up, 2 down, and down for a tunnel the
 * firewall no longer lists. The VPN discovery reads the tunnels from the same API, and a refused
 * login comes back as its error code.
 */
public class RESTAPIPollProviderTest {

	private static final String DEVICE = "127.0.0.1";
	/**
	 * MOID and POLLID share one fixed value; cleanUp deletes by these and by DEVICE, so another
	 * test must not use them.
	 */
	private static final long MOID = 870001L;
	private static final long POLLID = 870001L;

	/**
	 * tunnel-a is up and has a localip, tunnel-b is down, and tunnel-c, seeded in
	 * VPNTUNNELDETAILS, is missing from the list.
	 */
	private static final String FLOWS = "<response status=\"success\"><result><IPSec>"
			+ "<entry><name>tunnel-a</name><localip>192.0.2.1</localip><status>true</status><uptime>300</uptime></entry>"
			+ "<entry><name>tunnel-b</name><status>false</status></entry>"
			+ "</IPSec></result></response>";

	@Test
	public void vpnTunnelStatusIsPolledAndStored() throws Exception {
		// as the start sets it: the Crimson jar on the class path would otherwise parse the answers
		System.setProperty("javax.xml.parsers.DocumentBuilderFactory", "com.sun.org.apache.xerces.internal.jaxp.DocumentBuilderFactoryImpl");
		// the database the collected-data store writes to, as the polling service sets it
		if (NmsUtil.relapi == null) {
			NmsUtil.relapi = new com.adventnet.nms.store.relational.RelationalAPI();
		}
		HttpServer firewall = firewall();
		// The table name is taken once from the current time and used both for reading and for
		// cleanUp.
		String table = statsTable(System.currentTimeMillis());
		try {
			cleanUp(table);
			Map<String, String> cred = new HashMap<String, String>();
			cred.put("credentialName", "restapi-poll-test");
			cred.put("protocol", "http");
			cred.put("port", String.valueOf(firewall.getAddress().getPort()));
			cred.put("timeout", "5");
			cred.put("authType", "RESTAPIBasicAuthorization");
			cred.put("userName", "admin");
			cred.put("password", "secret");
			// The credential gets a fixed name, so credentialId can find the id the save assigned
			// to it.
			RESTAPIUtil.getInstance().updateRESTAPICredential(cred, false);
			execute("INSERT INTO ManagedObject (MOID, NAME) VALUES (?, ?)", MOID, DEVICE);
			// Links the managed object to that credential, which is how the poller finds the port
			// and login for DEVICE.
			RESTAPIUtil.getInstance().addRestAPIForDevice(MOID, credentialId());
			for (String tunnel : new String[] {"tunnel-a", "tunnel-b", "tunnel-c"}) {
				execute("INSERT INTO VPNTUNNELDETAILS (DEVICENAME, INSTANCE) VALUES (?, ?)", DEVICE, tunnel);
			}
			// The row's POLLID equals the PolledData id set below, so the poller finds its API
			// name, URL and method through it.
			execute("INSERT INTO RESTAPIPollData (POLLID, APIID, APINAME, URL, METHOD) VALUES (?, 1, 'vpnflow', '/api', 'GET')", POLLID);

			PolledData pd = new PolledData();
			pd.setId(POLLID);
			pd.setName("paloalto-vpntunnelstatus");
			pd.setAgent(DEVICE);
			pd.setProtocol("RESTAPI");
			pd.setGroupName("PALOALTO");
			// Runs before collectData so the poller's setup is in place.
			new RESTAPIStartStopProcessor().initialize();
			Vector batch = new Vector();
			batch.add(pd);
			// Values are stored after this call returns, hence the waiting loop that follows.
			new RESTAPIPollProvider().collectData(batch);

			Map<String, Double> stored = new HashMap<String, Double>();
			// Waits at most 40 × 250 ms = 10 s and stops once three instances are stored;
			// storedValues gives an empty map while the table of the day does not exist yet.
			for (int i = 0; i < 40 && stored.size() < 3; i++) {
				Thread.sleep(250);
				stored = storedValues(table);
			}
			assertEquals(Double.valueOf(1), stored.get("tunnel-a"));
			assertEquals(Double.valueOf(2), stored.get("tunnel-b"));
			// tunnel-c is stored as 2 even though the firewall answer has no entry for it.
			assertEquals(Double.valueOf(2), stored.get("tunnel-c"));
		} finally {
			firewall.stop(0);
			cleanUp(table);
		}
	}

	/** A local stand-in of the firewall's XML API: a key for admin/secret, the VPN flows for that key. */
	private static HttpServer firewall() throws Exception {
		// Binds to DEVICE on a free port, so the host of the credential and of the discovery is
		// this server.
		HttpServer firewall = HttpServer.create(new InetSocketAddress(DEVICE, 0), 0);
		firewall.createContext("/api", exchange -> {
			String query = exchange.getRequestURI().getQuery();
			String body;
			// The keygen call passes only with user admin and password secret, and returns the key
			// K123 that the op call must carry.
			if (query.contains("type=keygen") && query.contains("user=admin") && query.contains("password=secret")) {
				body = "<response status=\"success\"><result><key>K123</key></result></response>";
			} else if (query.contains("type=op") && query.contains("key=K123")) {
				body = FLOWS;
			} else {
				// Any other query, such as a wrong password, gets this error; the HTTP status is
				// 200 in every case, so the failure shows only in the XML.
				body = "<response status=\"error\"><result><msg>Invalid credential</msg></result></response>";
			}
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		firewall.start();
		return firewall;
	}

	@Test
	public void discoveryFindsTheTunnelsAndReportsARefusedLogin() throws Exception {
		System.setProperty("javax.xml.parsers.DocumentBuilderFactory", "com.sun.org.apache.xerces.internal.jaxp.DocumentBuilderFactoryImpl");
		HttpServer firewall = firewall();
		try {
			new RESTAPIStartStopProcessor().initialize();
			Map<String, String> conn = new HashMap<String, String>();
			conn.put("host", DEVICE);
			conn.put("port", String.valueOf(firewall.getAddress().getPort()));
			conn.put("protocol", "http");
			conn.put("apiDeviceType", "PALOALTO");
			Map<String, String> auth = new HashMap<String, String>();
			auth.put("authType", "RESTAPIUserAuth");
			auth.put("userName", "admin");
			auth.put("password", "secret");
			auth.put("timeout", "5");
			Map<String, Object> addnl = new HashMap<String, Object>();
			addnl.put("deviceMoName", DEVICE);
			addnl.put("deviceMoid", MOID);
			// The result is keyed by tunnel name, each value a map of that tunnel's discovered
			// fields.
			Map<String, Map<String, Object>> found = VPNUtil.getInstance().discoverVPNs(conn, auth, addnl);
			assertEquals("192.0.2.1", found.get("tunnel-a").get("TunnelHostName"));
			// TunnelStatus is compared with a boxed Integer, so the map must hold 2 as an Integer.
			assertEquals(2, found.get("tunnel-b").get("TunnelStatus"));

			// Reuses the same maps with a wrong password, so only the keygen step differs and then
			// gets the error answer.
			auth.put("password", "wrong");
			found = VPNUtil.getInstance().discoverVPNs(conn, auth, addnl);
			// A failed discovery comes back under the single key DiscoveryFailed, with its code
			// under responseCode.
			assertEquals(18004, found.get("DiscoveryFailed").get("responseCode"));
		} finally {
			firewall.stop(0);
		}
	}

	/** The raw data table of the day, as the collected-data store names it. */
	public static String statsTable(long time) {
		// Calendar months start at 0, hence the +1, and nothing is zero-padded; the third month's
		// fifth day gives STATSDATA3_5_ followed by the four-digit year.
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		return "STATSDATA" + (c.get(Calendar.MONTH) + 1) + "_" + c.get(Calendar.DAY_OF_MONTH) + "_" + c.get(Calendar.YEAR);
	}

	/**
	 * Maps INSTANCE to VAL for POLLID; a later row for the same instance overwrites an earlier
	 * one, and an SQLException, as for a table not made yet, leaves the map empty.
	 */
	private static Map<String, Double> storedValues(String table) throws Exception {
		Map<String, Double> values = new HashMap<String, Double>();
		try (Connection c = RelationalAPI.getInstance().getConnection();
				PreparedStatement ps = c.prepareStatement("SELECT INSTANCE, VAL FROM " + table + " WHERE POLLID = ?")) {
			ps.setLong(1, POLLID);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					values.put(rs.getString(1), rs.getDouble(2));
				}
			}
		} catch (java.sql.SQLException noTableYet) {
			// the store makes the table of the day on its first value
		}
		return values;
	}

	/**
	 * Reads the id of the credential saved under the test's fixed name, using the first row found.
	 */
	private static long credentialId() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection();
				PreparedStatement ps = c.prepareStatement("SELECT CREDENTIALID FROM CredentialManager WHERE CREDENTIALNAME = 'restapi-poll-test'");
				ResultSet rs = ps.executeQuery()) {
			rs.next();
			return rs.getLong(1);
		}
	}

	/**
	 * Binds each parameter in order to the 1-based placeholders with setObject, opens its own
	 * connection and closes it after the update.
	 */
	public static void execute(String sql, Object... params) throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = c.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				ps.setObject(i + 1, params[i]);
			}
			ps.executeUpdate();
		}
	}

	/**
	 * Credential-map rows go before ManagedObject, because the subquery finds them through
	 * ManagedObject by id or by name; the stats delete is last and may fail when no table exists
	 * for the day.
	 */
	private static void cleanUp(String table) throws Exception {
		execute("DELETE FROM RESTAPIPollData WHERE POLLID = ?", POLLID);
		execute("DELETE FROM VPNTUNNELDETAILS WHERE DEVICENAME = ?", DEVICE);
		execute("DELETE FROM RESTAPICREDENTIALMAP WHERE MOID IN (SELECT MOID FROM ManagedObject WHERE MOID = ? OR NAME = ?)", MOID, DEVICE);
		execute("DELETE FROM ManagedObject WHERE MOID = ? OR NAME = ?", MOID, DEVICE);
		execute("DELETE FROM CredentialManager WHERE CREDENTIALNAME = 'restapi-poll-test'");
		try {
			execute("DELETE FROM " + table + " WHERE POLLID = ?", POLLID);
		} catch (java.sql.SQLException noTableYet) {
			// nothing stored yet today
		}
	}
}
