/*
 * Runs a whole BGP cycle for one router built in memory. A local SNMP agent serves one peer row
 * and discovery stores it. The agent is then restarted with the peer idle, and the router's
 * ordinary status poll, run through the data collector, is expected to store the new state. An
 * NmsService runs for the whole class. after() deletes the router from the topology, the rows
 * keyed by ID, the configuration and the agent, and restores the saved TopoAPI.
 */
package com.adventnet.me.opmanager.server.bgp;

import static org.junit.Assert.assertEquals;

import com.adventnet.me.opmanager.server.poll.OpManagerDataCollector;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.nms.poll.PolledData;
import com.adventnet.nms.startnms.NmsService;
import com.adventnet.nms.topodb.TopoDB;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.snmp.LocalSnmpd;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import testsupport.TestConf;
import testsupport.TestDb;

/**
 * The BGP4-MIB peer table of a router (served by the local snmpd): discovery makes one peer object
 * per row with its address, state and remote AS; the status poll takes a changed peer state over.
 */
public class BGPPeersDiscoveryTest {

	private static final long ID = 990071;
	private static final String ROUTER = "bgp990-router";
	private static final String PEER = ".10.0.0.2";
	private LocalSnmpd agent;
	private Object topo;

	/**
	 * Builds the agent's four peer lines, with only the second varying by state. By the first
	 * assertion, the address, state, admin state 2 and remote AS 65002 all reach BGPPEERDETAILS.
	 */
	private static String[] agentLines(int state) {
		return new String[] {"override .1.3.6.1.2.1.15.3.1.7" + PEER + " octet_str 10.0.0.2", "override .1.3.6.1.2.1.15.3.1.2" + PEER + " integer " + state,
				"override .1.3.6.1.2.1.15.3.1.3" + PEER + " integer 2", "override .1.3.6.1.2.1.15.3.1.9" + PEER + " integer 65002"};
	}

	/**
	 * Besides the peer rows, this also clears the element type, severity, vendor and
	 * extra-parameter rows keyed by ID, since ID is both the router's MoID and its vendor ID.
	 */
	private static void cleanUp() throws Exception {
		String peers = "(SELECT PEERMOID FROM BGPPEERDETAILS WHERE PARENTMOID = " + ID + " UNION SELECT MOID FROM ManagedObject WHERE NAME LIKE '" + ROUTER + "_PEER_%')";
		TestDb.sql("DELETE FROM BGPPEERFLAPS WHERE PEERMOID IN " + peers, "DELETE FROM MANAGEDOBJECTID WHERE MOID IN " + peers,
				"DELETE FROM ManagedObject WHERE NAME LIKE '" + ROUTER + "_PEER_%'", "DELETE FROM BGPPEERDETAILS WHERE PARENTMOID = " + ID,
				"DELETE FROM ElementStateSeverity WHERE ELEMENTTYPEID = " + ID, "DELETE FROM OPMElementType WHERE ID = " + ID,
				"DELETE FROM VendorDetails WHERE VENDORID = " + ID, "DELETE FROM DeviceAdditionalParams WHERE MOID = " + ID);
	}

	private static NmsService service;

	@BeforeClass
	public static void start() throws Exception {
		service = new NmsService();
		service.create(null);
		service.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		if (service != null) {
			service.stop();
			service.destroy();
		}
	}

	@After
	public void after() throws Exception {
		Object api = NmsUtil.getAPI("TopoAPI");
		// The router is added to the topology only in the polling step, so it is deleted only when
		// it is found by name.
		if (api != null && ((com.adventnet.nms.topodb.TopoAPI) api).getByName(ROUTER) != null) {
			((com.adventnet.nms.topodb.TopoAPI) api).deleteObject(((com.adventnet.nms.topodb.TopoAPI) api).getByName(ROUTER), false, true);
		}
		cleanUp();
		TestConf.removeAll();
		NmsUtil.setAPI("TopoAPI", topo);
		if (agent != null) {
			agent.stop();
		}
	}

	@Test
	public void peersAreDiscoveredAndTheirStatePolled() throws Exception {
		topo = NmsUtil.getAPI("TopoAPI");
		agent = LocalSnmpd.start(agentLines(6));
		// Also run before setup, so rows left by an earlier run cannot add a second peer row.
		cleanUp();
		for (String f : new String[] {"BGPMonitoring.xml", "BgpTrapSettings.xml"}) {
			try (InputStream in = getClass().getResourceAsStream("/conf/" + f)) {
				TestConf.put(f, new String(in.readAllBytes(), StandardCharsets.UTF_8));
			}
		}
		// the peer states' severities ship with the schema (element type BGPPeer)
		TestDb.sql("INSERT INTO VendorDetails (VENDORID, NAME) VALUES (" + ID + ", 'bgp990-vendor')");
		if (NmsUtil.relapi == null) {
			NmsUtil.relapi = new com.adventnet.nms.store.relational.RelationalAPI();
		}
		if (topo == null) {
			NmsUtil.setAPI("TopoAPI", new TopoDB());
		}
		OpManagerObject router = new OpManagerObject();
		router.setName(ROUTER);
		router.setDisplayName(ROUTER);
		router.setMoID(ID);
		router.setIpAddress("127.0.0.1");
		router.setSnmpport(agent.port);
		router.setCommunity("public");
		router.setVersion("v2");
		router.setVendorID(ID);
		router.setIsSNMP(true);

		BGPPeersDiscovery.getInstance().discoverBGPPeers(router);
		String sql = "SELECT PEERINDEX, PEERADDRESS, PEERSTATE, PEERADMINSTATE, ASNUMBER FROM BGPPEERDETAILS WHERE PARENTMOID = " + ID;
		// waitFor looks for |6| anywhere in the row, because the state is the third column.
		assertEquals(Arrays.asList("10.0.0.2|10.0.0.2|6|2|65002"), waitFor(sql, "|6|"));

		// the peer went down to idle (1): the next status poll stores the new state
		agent.stop();
		agent = LocalSnmpd.start(agentLines(1));
		// The restarted agent has its own port, and the poll must reach that one.
		router.setSnmpport(agent.port);
		// through the status poll of the router (the category poller of startup.conf), its status checked on a TCP port that answers
		try (java.net.ServerSocket listening = new java.net.ServerSocket(0)) {
			java.util.Properties p = router.getProperties();
			// The port is set on the properties object, which is written back with setProperties.
			p.setProperty("portNumber", String.valueOf(listening.getLocalPort()));
			router.setProperties(p);
			router.setCategory("Router");
			((com.adventnet.nms.topodb.TopoAPI) NmsUtil.getAPI("TopoAPI")).addObject(router);
			// A status PolledData named stat, with the router as both parent and agent, handed to
			// the collector in a one-element Vector.
			PolledData stat = new PolledData();
			stat.setName("stat");
			stat.setParentObj(ROUTER);
			stat.setAgent(ROUTER);
			stat.setActive(true);
			OpManagerDataCollector.getInstance().collectData(new java.util.Vector<>(List.of(stat)));
		}
		// Address, admin state and AS are unchanged; only the state becomes 1.
		assertEquals(Arrays.asList("10.0.0.2|10.0.0.2|1|2|65002"), waitFor(sql, "|1|"));
	}

	/**
	 * Re-reads every 250 ms, up to 80 more times (about 20 s), until the first row contains the
	 * part. It returns the last read either way.
	 */
	private static List<String> waitFor(String sql, String part) throws Exception {
		List<String> rows = TestDb.rows(sql);
		for (int i = 0; i < 80 && (rows.isEmpty() || !rows.get(0).contains(part)); i++) {
			Thread.sleep(250);
			rows = TestDb.rows(sql);
		}
		return rows;
	}
}
