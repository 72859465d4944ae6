/*
 * Seeds credentials through RESTAPIUtil and rows through SQL under fixed MOIDs 9001 and 9002;
 * cleanUp removes these along with the day's stats rows. The first test maps a credential to
 * controller 9001, whose network 't3-meraki-net' is recorded in MerakiCtrlrNetworkDetails. It
 * resolves that credential from poll data named for a network and from poll data named for the
 * controller. The second test starts a local HttpServer for the organization's uplink endpoint and
 * maps an API-key credential to controller 9002. It runs RESTAPIPollProvider.collectData on one
 * PolledData, then queries the stats table until both values appear.
 */
package com.adventnet.me.opmanager.wireless.meraki.restapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static testsupport.TestDb.rows;
import static testsupport.TestDb.sql;

import com.adventnet.nms.poll.PolledData;
import com.adventnet.nms.util.NmsUtil;
import com.calvodex.opmanager.server.restapi.RESTAPIPollProvider;
import com.calvodex.opmanager.server.restapi.RESTAPIPollProviderTest;
import com.calvodex.opmanager.server.restapi.RESTAPIStartStopProcessor;
import com.calvodex.opmanager.server.restapi.RESTAPIUtil;
import com.sun.net.httpserver.HttpServer;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import org.junit.After;
import org.junit.Test;
import testsupport.TestConf;

/**
 * A Meraki poll finds the REST credential of its organisation controller: a network poll through the network's
 * controller, a controller poll directly; a network of no known controller has none. The REST API poll of group
 * MERAKI asks the cloud (an in-test stand-in on 127.0.0.1, set through MERAKI_API_SERVER/PORT/PROTOCOL) with that
 * credential's API key and stores the uplinks' newest loss and latency.
 */
public class MerakiPollDBUtilTest {

	@After
	public void cleanUp() throws Exception {
		TestConf.removeAll();
		// Mapping rows are deleted first, then detail and object rows, then the credential, each
		// matched by the fixed ids and names the tests insert.
		sql("DELETE FROM RESTAPICREDENTIALMAP WHERE MOID = 9001", "DELETE FROM MerakiCtrlrNetworkDetails WHERE CONTROLLERMONAME = 't3-meraki-org'",
				"DELETE FROM ManagedObject WHERE MOID = 9001", "DELETE FROM CredentialManager WHERE CREDENTIALNAME = 't3-meraki-cred'");
		sql("DELETE FROM RESTAPICREDENTIALMAP WHERE MOID = 9002", "DELETE FROM MerakiControllerDetails WHERE MOID = 9002", "DELETE FROM ManagedObject WHERE MOID = 9002",
				"DELETE FROM CredentialManager WHERE CREDENTIALNAME = 't3-meraki-key'", "DELETE FROM RESTAPIPollData WHERE POLLID = 9002");
		try {
			// The table name comes from the current time, so this delete looks in the same table
			// the poll wrote to.
			sql("DELETE FROM " + RESTAPIPollProviderTest.statsTable(System.currentTimeMillis()) + " WHERE POLLID = 9002");
		} catch (Exception noTableYet) {
			// nothing stored today
		}
	}

	/**
	 * Only name and agent are set. The tests choose the network path or the controller path
	 * through the name, and the agent is the MO name looked up.
	 */
	private static PolledData pd(String name, String agent) {
		PolledData pd = new PolledData();
		pd.setName(name);
		pd.setAgent(agent);
		return pd;
	}

	@Test
	public void findsTheControllersCredential() throws Exception {
		// the credential's password is kept encrypted with a key the security layer stores on first use
		TestConf.watch("itom_secured_keys.conf");
		// The credential is given as a map of form fields and stored under its name in
		// CredentialManager.
		Map<String, String> cred = new HashMap<>();
		cred.put("credentialName", "t3-meraki-cred");
		cred.put("protocol", "https");
		cred.put("port", "443");
		cred.put("timeout", "10");
		cred.put("authType", "RESTAPIBasicAuthorization");
		cred.put("userName", "api");
		cred.put("password", "secret");
		RESTAPIUtil.getInstance().updateRESTAPICredential(cred, false);
		sql("INSERT INTO ManagedObject (MOID, NAME) VALUES (9001, 't3-meraki-org')",
				"INSERT INTO MerakiCtrlrNetworkDetails (CONTROLLERMONAME, NETWORKMONAME, NETWORKID) VALUES ('t3-meraki-org', 't3-meraki-net', 'N_1')");
		// The credential id is generated on insert, so it is read back by name before being mapped
		// to MOID 9001.
		RESTAPIUtil.getInstance().addRestAPIForDevice(9001, Long.parseLong(rows("SELECT CREDENTIALID FROM CredentialManager WHERE CREDENTIALNAME = 't3-meraki-cred'").get(0)));

		// Agent 't3-meraki-net' is a network, so its controller is found through
		// MerakiCtrlrNetworkDetails and that controller's mapped credential is returned.
		Map<String, Object> viaNetwork = MerakiPollDBUtil.getRESTAPICredentialDetails(pd(MerakiConstants.MERAKI_NETWORKS_PD, "t3-meraki-net"));
		assertEquals("t3-meraki-cred|https|443", viaNetwork.get("credentialName") + "|" + viaNetwork.get("protocol") + "|" + viaNetwork.get("port"));
		// Any other poll name treats the agent as the controller itself.
		Map<String, Object> direct = MerakiPollDBUtil.getRESTAPICredentialDetails(pd("MerakiUplinkUsage", "t3-meraki-org"));
		assertEquals("t3-meraki-cred", direct.get("credentialName"));
		// A network with no MerakiCtrlrNetworkDetails row yields null, not an empty map.
		assertNull(MerakiPollDBUtil.getRESTAPICredentialDetails(pd(MerakiConstants.MERAKI_NETWORKS_PD, "t3-meraki-unknown-net")));
	}

	@Test
	public void merakiPollStoresTheUplinksLossAndLatency() throws Exception {
		HttpServer cloud = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		cloud.createContext("/api/v1/organizations/O_9002/devices/uplinksLossAndLatency", ex -> {
			// Data comes back only for header key 'key-9002', and any other key gets 401 with an
			// error body, so a stored value proves the credential's key was sent.
			boolean keyed = "key-9002".equals(ex.getRequestHeaders().getFirst("X-Cisco-Meraki-API-Key"));
			// The series holds two samples, and the expected 1.5 and 20.25 are the second. The
			// first (9.0, 90.0) and the average (5.25, 55.125) would both fail the assertion.
			byte[] b = (keyed
					? "[{\"networkId\":\"N_1\",\"serial\":\"Q2AB-0001\",\"uplink\":\"wan1\",\"timeSeries\":[{\"lossPercent\":9.0,\"latencyMs\":90.0},{\"lossPercent\":1.5,\"latencyMs\":20.25}]}]"
					: "{\"errors\":[\"Invalid API key\"]}").getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(keyed ? 200 : 401, b.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(b);
			}
		});
		cloud.start();
		try {
			NmsUtil.setParameter("MERAKI_API_SERVER", "127.0.0.1");
			NmsUtil.setParameter("MERAKI_API_PORT", String.valueOf(cloud.getAddress().getPort()));
			NmsUtil.setParameter("MERAKI_API_PROTOCOL", "http");
			// the request queue's thread settings and the store's database, as the start sets them
			try (InputStream in = getClass().getResourceAsStream("/conf/threads.conf")) {
				TestConf.put("threads.conf", new String(in.readAllBytes(), StandardCharsets.UTF_8));
			}
			// The store's RelationalAPI is created here only when nothing has set it yet.
			if (NmsUtil.relapi == null) {
				NmsUtil.relapi = new com.adventnet.nms.store.relational.RelationalAPI();
			}
			TestConf.watch("itom_secured_keys.conf");
			Map<String, String> cred = new HashMap<>();
			cred.put("credentialName", "t3-meraki-key");
			cred.put("protocol", "https");
			cred.put("port", "443");
			cred.put("timeout", "10");
			cred.put("authType", "RESTAPIKeyAuth");
			cred.put("apiKey", "key-9002");
			RESTAPIUtil.getInstance().updateRESTAPICredential(cred, false);
			// Organization id O_9002 fills the request path /organizations/O_9002/..., and the
			// RESTAPIPollData row 9002 names the API to call.
			sql("INSERT INTO ManagedObject (MOID, NAME) VALUES (9002, 't3-meraki-poll-org')",
					"INSERT INTO MerakiControllerDetails (MOID, NAME, CONTROLLERORGID) VALUES (9002, 't3-meraki-poll-org', 'O_9002')",
					"INSERT INTO RESTAPIPollData (POLLID, APIID, APINAME, URL, METHOD) VALUES (9002, 1, 'FETCH_MX_UPLINK_LOSS_LATENCY', '/', 'GET')");
			RESTAPIUtil.getInstance().addRestAPIForDevice(9002, Long.parseLong(rows("SELECT CREDENTIALID FROM CredentialManager WHERE CREDENTIALNAME = 't3-meraki-key'").get(0)));

			PolledData pd = pd(MerakiConstants.MERAKI_UPLINK_LOSS_LATENCY_PD, "t3-meraki-poll-org");
			// Id 9002 ties the poll to its RESTAPIPollData row and is the POLLID the values are
			// stored under. Protocol RESTAPI and group MERAKI route the poll to the cloud request.
			pd.setId(9002L);
			pd.setProtocol("RESTAPI");
			pd.setGroupName("MERAKI");
			new RESTAPIStartStopProcessor().initialize();
			Vector batch = new Vector();
			batch.add(pd);
			// The values may be written after collectData returns, so the query below is retried.
			new RESTAPIPollProvider().collectData(batch);

			// Each row reads INSTANCE=VAL, where INSTANCE joins serial, uplink and metric name
			// with ':'.
			String query = "SELECT INSTANCE || '=' || VAL FROM " + RESTAPIPollProviderTest.statsTable(System.currentTimeMillis()) + " WHERE POLLID = 9002 ORDER BY INSTANCE";
			List<String> stored = List.of();
			// Tries every 250 ms, up to 40 times (about 10 seconds), until both metrics are
			// present.
			for (int i = 0; i < 40 && stored.size() < 2; i++) {
				Thread.sleep(250);
				try {
					stored = rows(query);
				} catch (Exception noTableYet) {
					// the store makes the table of the day on its first value
				}
			}
			assertEquals(List.of("Q2AB-0001:wan1:latencyMs=20.25", "Q2AB-0001:wan1:lossPercent=1.5"), stored);
		} finally {
			// Stopped in finally so a failed assertion does not leave the server bound.
			cloud.stop(0);
		}
	}
}
