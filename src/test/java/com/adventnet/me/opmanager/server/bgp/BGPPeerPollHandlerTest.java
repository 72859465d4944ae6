/*
 * Starts an NmsService for the class and serves one BGP peer from a local SNMP agent, then
 * discovers it under a router built in memory. The agent is then restarted with the peer idle and
 * without its admin-state line, and the router's BGP status poll is run directly. Stored rows are
 * checked through waitFor, since they may be written after the calls return. after() removes the
 * rows, the configuration and the agent, and puts back the TopoAPI saved at the start.
 */
package com.adventnet.me.opmanager.server.bgp;

import static org.junit.Assert.assertEquals;

import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.nms.startnms.NmsService;
import com.adventnet.nms.topodb.TopoAPI;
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

/** The status poll of a router's BGP peers takes a changed peer state over. */
public class BGPPeerPollHandlerTest {

	/**
	 * Serves as the router's MoID, its vendor ID and the PARENTMOID of its peers, so cleanUp finds
	 * every row through this one value.
	 */
	private static final long ID = 990075;
	private static final String ROUTER = "bgp975-router";
	/**
	 * Index suffix appended to each column OID of the agent's single peer row.
	 */
	private static final String PEER = ".10.0.0.3";
	private static NmsService service;
	private LocalSnmpd agent;
	private Object topo;

	private static void cleanUp() throws Exception {
		// Peer MoIDs come both from BGPPEERDETAILS and from ManagedObject names of the form
		// ROUTER_PEER_, so a peer is removed even when only one record exists. The flap and MoID
		// rows are deleted before the rows that the subquery reads.
		String peers = "(SELECT PEERMOID FROM BGPPEERDETAILS WHERE PARENTMOID = " + ID + " UNION SELECT MOID FROM ManagedObject WHERE NAME LIKE '" + ROUTER + "_PEER_%')";
		TestDb.sql("DELETE FROM BGPPEERFLAPS WHERE PEERMOID IN " + peers, "DELETE FROM MANAGEDOBJECTID WHERE MOID IN " + peers,
				"DELETE FROM ManagedObject WHERE NAME LIKE '" + ROUTER + "_PEER_%'", "DELETE FROM BGPPEERDETAILS WHERE PARENTMOID = " + ID,
				"DELETE FROM VendorDetails WHERE VENDORID = " + ID);
	}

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
		cleanUp();
		TestConf.removeAll();
		// Restores the TopoAPI seen when the test began, which may be null, replacing the TopoDB
		// the test may have installed.
		NmsUtil.setAPI("TopoAPI", topo);
		if (agent != null) {
			agent.stop();
		}
	}

	@Test
	public void aPeerMissingFromTheAdminStateWalkStillGetsItsNewState() throws Exception {
		topo = NmsUtil.getAPI("TopoAPI");
		// Four agent lines for one peer. By the first assertion, the second line carries the state
		// (6) and the third the admin state (2).
		String[] peer = {"override .1.3.6.1.2.1.15.3.1.7" + PEER + " octet_str 10.0.0.3", "override .1.3.6.1.2.1.15.3.1.2" + PEER + " integer 6",
				"override .1.3.6.1.2.1.15.3.1.3" + PEER + " integer 2", "override .1.3.6.1.2.1.15.3.1.9" + PEER + " integer 65003"};
		agent = LocalSnmpd.start(peer);
		cleanUp();
		// Both files are copied from the classpath resources into TestConf before discovery;
		// after() removes them again.
		for (String f : new String[] {"BGPMonitoring.xml", "BgpTrapSettings.xml"}) {
			try (InputStream in = getClass().getResourceAsStream("/conf/" + f)) {
				TestConf.put(f, new String(in.readAllBytes(), StandardCharsets.UTF_8));
			}
		}
		TestDb.sql("INSERT INTO VendorDetails (VENDORID, NAME) VALUES (" + ID + ", 'bgp975-vendor')");
		// Creates the relational query API only when none is set yet.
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
		String sql = "SELECT PEERSTATE, PEERADMINSTATE FROM BGPPEERDETAILS WHERE PARENTMOID = " + ID;
		// The row is awaited until it begins with state 6. The expected value is state then admin
		// state.
		assertEquals(Arrays.asList("6|2"), waitFor(sql, "6|"));

		// the peer went idle (1) and the agent no longer answers its admin state
		agent.stop();
		// The agent is restarted with the first line, the second changed to state 1, and the
		// fourth, so the admin-state line is gone. The new agent may listen on another port, so
		// the router's port is updated.
		agent = LocalSnmpd.start(peer[0], peer[1].replace("integer 6", "integer 1"), peer[3]);
		router.setSnmpport(agent.port);
		// Runs the poll task inline on this thread, through the inner class of the handler
		// singleton.
		BGPPeerPollHandler.getInstance().new BGPPeerStatusPoll(router).run();
		// The admin state keeps the 2 that discovery stored, while the state becomes 1.
		assertEquals(Arrays.asList("1|2"), waitFor(sql, "1|"));
	}

	/**
	 * Re-reads every 250 ms, at most 40 more times (about 10 s), until the first row starts with
	 * the prefix. It returns the last rows read even without a match, so the assertion shows what
	 * was stored.
	 */
	private static List<String> waitFor(String sql, String prefix) throws Exception {
		List<String> rows = TestDb.rows(sql);
		for (int i = 0; i < 40 && (rows.isEmpty() || !rows.get(0).startsWith(prefix)); i++) {
			Thread.sleep(250);
			rows = TestDb.rows(sql);
		}
		return rows;
	}
}
