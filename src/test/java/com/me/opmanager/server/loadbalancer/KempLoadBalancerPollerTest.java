/*
 * Runs Kemp LoadMaster discovery and polling against a local SNMP agent that answers fixed table
 * values, inside an NmsService started once for the class. Each test starts its own agent and adds
 * the LoadMaster with that agent's port. It then reads back the KempVSDetails and KempRSDetails
 * rows, topology statuses and alerts. addLoadMaster records the name in lbName, which cleanUp uses
 * after each test to stop the agent and delete the load balancer, its underscore-named children
 * and their rows.
 */
package com.me.opmanager.server.loadbalancer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adventnet.me.opmanager.server.util.MODBUtil;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.nms.startnms.NmsService;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.snmp.LocalSnmpd;
import com.me.opmanager.server.loadbalancer.util.KempTopoUtil;
import java.util.List;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import testsupport.TestDb;

/**
 * A Kemp LoadMaster (the local snmpd answering the virtual service and real server tables): rediscovery adds
 * its virtual service and real server with their states, and a later poll that finds the service failed marks it
 * critical.
 */
public class KempLoadBalancerPollerTest {

	/**
	 * Prefix of the virtual service table: loadMaster appends a column and row such as 14.1, which
	 * is the value the tests read back as VSSTATE.
	 */
	private static final String VS = ".1.3.6.1.4.1.12196.13.1.1.";
	private static final String RS = ".1.3.6.1.4.1.12196.13.2.1.";

	private static NmsService service;
	private LocalSnmpd agent;
	private String lbName;

	/**
	 * The properties bytes are decoded as ISO-8859-1, the encoding of Java properties files, then
	 * put under the relative path the server reads the event texts from.
	 */
	@BeforeClass
	public static void start() throws Exception {
		// the texts of the events, as the server's html folder holds them
		try (java.io.InputStream in = KempLoadBalancerPollerTest.class.getResourceAsStream("/html/EnglishToNative_en_US.properties")) {
			testsupport.TestConf.put("../html/EnglishToNative_en_US.properties", new String(in.readAllBytes(), "ISO-8859-1"));
		}
		NmsUtil.readServerParams();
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
		testsupport.TestConf.removeAll();
		NmsUtil.readServerParams();
	}

	private static LocalSnmpd loadMaster(int vsState) throws Exception {
		return LocalSnmpd.start("override .1.3.6.1.4.1.12196.13.0.9.0 octet_str \"7.2.48.3\"",
				"override " + VS + "2.1 octet_str \"tcp 10.9.0.5:80 rr\"", "override " + VS + "13.1 octet_str \"web\"",
				"override " + VS + "14.1 integer " + vsState, "override " + RS + "1.1 integer 1",
				"override " + RS + "3.1 octet_str \"10.9.0.11:8080 - 1000\"", "override " + RS + "8.1 integer 1");
	}

	private static TopoAPI topo() {
		return (TopoAPI) NmsUtil.getAPI("TopoAPI");
	}

	@After
	public void cleanUp() throws Exception {
		if (agent != null) {
			agent.stop();
		}
		// lbName is null when a test failed before addLoadMaster, and either case skips all row
		// deletes.
		ManagedObject lb = lbName == null ? null : topo().getByName(lbName);
		if (lb != null) {
			// MOIDs are collected before any delete, because their ManagedObject rows go away with
			// the objects. The escaped underscore is literal in LIKE, so kempt-lb1_VS_1 matches
			// but kempt-lb10 does not.
			List<String> ids = TestDb.rows("SELECT MOID FROM ManagedObject WHERE NAME = '" + lbName + "' OR NAME LIKE '" + lbName + "\\_%'");
			for (String child : TestDb.rows("SELECT NAME FROM ManagedObject WHERE NAME LIKE '" + lbName + "\\_%'")) {
				topo().deleteObject(topo().getByName(child), false, true);
			}
			topo().deleteObject(lb, false, true);
			TestDb.sql("DELETE FROM KempVSDetails WHERE LBMOID = " + lb.getMoID(), "DELETE FROM HardwareInformation WHERE MOID = " + lb.getMoID(),
					"DELETE FROM AuditLog WHERE MOID = " + lb.getMoID(), "DELETE FROM MANAGEDOBJECTID WHERE MOID IN (" + String.join(",", ids) + ")", "DELETE FROM Alert WHERE SOURCE = '" + lbName + "'", "DELETE FROM Event WHERE SOURCE = '" + lbName + "'");
		}
	}

	private OpManagerObject addLoadMaster(String name) throws Exception {
		// Set before anything can throw, so cleanUp still finds the object.
		lbName = name;
		OpManagerObject lb = new OpManagerObject();
		lb.setName(name);
		lb.setIpAddress("127.0.0.1");
		lb.setType("Kemp LoadMaster");
		lb.setCategory("LoadBalancer");
		lb.setCommunity("public");
		lb.setVersion("v2");
		lb.setSnmpport(agent.port);
		lb.setMoID(MODBUtil.getInstance().addMODetails(lb));
		topo().addObject(lb);
		return (OpManagerObject) topo().getByName(name);
	}

	private static List<String> discovered(long lbMoId) throws Exception {
		String q = "SELECT vs.VSNAME, vs.VSIPADDRESS, vs.VSPORT, vs.VSPROTOCOL, vs.SCHEDULE, vs.VSSTATE, rs.RSIPADDRESS, rs.RSPORT, rs.WEIGHT, rs.RSSTATE"
				+ " FROM KempVSDetails vs JOIN KempRSDetails rs ON rs.VSMOID = vs.VSMOID WHERE vs.LBMOID = " + lbMoId;
		// The rows may appear only after the discovery call returns, so this polls up to 100
		// times, 200 ms apart (about 20 seconds). It returns the first non-empty result, and after
		// that a last query returns whatever is there, possibly nothing.
		for (int i = 0; i < 100; i++) {
			List<String> rows = TestDb.rows(q);
			if (!rows.isEmpty()) {
				return rows;
			}
			Thread.sleep(200);
		}
		return TestDb.rows(q);
	}

	@Test
	public void rediscoveryAddsServicesAndServers() throws Exception {
		agent = loadMaster(1);
		OpManagerObject lb = addLoadMaster("kempt-lb1");
		// as network discovery hands on a LoadMaster not yet in detailed monitoring
		com.me.opmanager.server.loadbalancer.discovery.KempLoadBalancerDiscovery.getInstance().discoverKempLoadBalancer(lb);
		assertEquals("[web|10.9.0.5|80|tcp|rr|1|10.9.0.11|8080|1000|1]", discovered(lb.getMoID()).toString());
		assertTrue(com.me.opmanager.server.loadbalancer.util.LoadBalancerUtil.getInstance().isKempLB(lb.getMoID()));
		// Children are named after the load balancer with _VS_ and the index; state 1 gives status
		// 5, and the service name becomes the display name.
		ManagedObject vs = topo().getByName("kempt-lb1_VS_1");
		assertEquals("web", vs.getDisplayName());
		assertEquals(5, (int) vs.getStatus());
	}

	@Test
	public void pollMarksAFailedServiceCritical() throws Exception {
		agent = loadMaster(1);
		OpManagerObject lb = addLoadMaster("kempt-lb2");
		KempTopoUtil.getInstance().rediscoverKempLB(lb);
		assertEquals(1, discovered(lb.getMoID()).size());
		// The replacement agent reports state 3 on a new port, so the held object's port is
		// updated before polling.
		agent.stop();
		agent = loadMaster(3);
		lb.setSnmpport(agent.port);
		// run is called directly so the poll finishes before the asserts; the move from 1 to 3
		// yields status 1, a severity 1 alert and the "In Service to Failed" text.
		new KempLoadBalancerPoller(lb).run();
		assertEquals("[3]", TestDb.rows("SELECT VSSTATE FROM KempVSDetails WHERE LBMOID = " + lb.getMoID()).toString());
		assertEquals(1, (int) topo().getByName("kempt-lb2_VS_1").getStatus());
		assertTrue(TestDb.rows("SELECT SEVERITY FROM Alert WHERE SOURCE = 'kempt-lb2'").contains("1"));
		assertTrue(TestDb.rows("SELECT MMESSAGE FROM Alert WHERE SOURCE = 'kempt-lb2'").contains("Virtual Service (web) state has been changed from In Service to Failed"));
	}
}
