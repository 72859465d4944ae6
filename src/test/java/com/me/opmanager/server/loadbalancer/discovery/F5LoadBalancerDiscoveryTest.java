/*
 * Runs F5 BIG-IP discovery against one local SNMP agent, shared by the class, whose LTM tables
 * hold a single pool, node, virtual server and pool member. The test adds the device with the
 * agent's port, runs discovery, then polls the joined pool-member rows until they appear. It
 * checks the stored values, the virtual server's link to its default pool, the child's topology
 * status and an audit entry. bigIp, remove and addLoadBalancer are public and static, so they work
 * with any name, port or extra agent lines.
 */
package com.me.opmanager.server.loadbalancer.discovery;

import static org.junit.Assert.assertEquals;

import com.adventnet.me.opmanager.server.util.MODBUtil;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.nms.startnms.NmsService;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.snmp.LocalSnmpd;
import java.util.List;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import testsupport.TestDb;

/**
 * An F5 BIG-IP (the local snmpd answering one pool, node, virtual server and pool member of the LTM tables):
 * discovery stores the pool and node, and adds the virtual server with its default pool and the pool member
 * under its pool and node.
 */
public class F5LoadBalancerDiscoveryTest {

	/**
	 * Prefix of the LTM tables that bigIp appends table, column and row suffixes to.
	 */
	private static final String LTM = ".1.3.6.1.4.1.3375.2.2.";
	private static final String NAME = "f5t-lb";

	private static NmsService service;
	/**
	 * Started before the service and kept for the whole class; stop ends it after the service.
	 */
	private static LocalSnmpd agent;

	/** The local agent as a BIG-IP whose virtual server has the availability state given; the lines given first win. */
	public static LocalSnmpd bigIp(int vsAvailState, String... first) throws Exception {
		// The caller's lines are streamed ahead of the fixed ones, which gives them precedence.
		// vsAvailState fills the availability entry that the test reads back as AVAILSTATE.
		// Addresses are raw four-byte octet strings, which discovery must turn into the dotted
		// forms the assertions expect.
		return LocalSnmpd.start(java.util.stream.Stream.concat(java.util.Arrays.stream(first), java.util.stream.Stream.of("override .1.3.6.1.4.1.3375.2.1.4.2.0 octet_str \"15.1.8\"", "override .1.3.6.1.4.1.3375.2.1.4.3.0 octet_str \"0.0.7\"",
				"override .1.3.6.1.4.1.3375.2.1.3.3.3.0 octet_str \"f5-abcd-1234\"",
				"override " + LTM + "5.1.2.1.1.1 octet_str \"/Common/web_pool\"", "override " + LTM + "5.1.2.1.2.1 integer 0",
				"override " + LTM + "5.1.2.1.4.1 integer 1", "override " + LTM + "5.1.2.1.5.1 integer 0",
				"override " + LTM + "5.5.2.1.2.1 integer 1", "override " + LTM + "5.5.2.1.3.1 integer 1", "override " + LTM + "5.5.2.1.5.1 octet_str \"up\"",
				"override " + LTM + "4.1.2.1.2.1 octet_str 0x0a09010b", "override " + LTM + "4.1.2.1.3.1 integer 0",
				"override " + LTM + "4.1.2.1.17.1 octet_str \"/Common/app1\"", "override " + LTM + "4.3.2.1.3.1 integer 1",
				"override " + LTM + "4.3.2.1.4.1 integer 1", "override " + LTM + "4.3.2.1.6.1 octet_str \"up\"",
				"override " + LTM + "10.1.2.1.1.1 octet_str \"/Common/web_vs\"", "override " + LTM + "10.1.2.1.3.1 octet_str 0x0a090105",
				"override " + LTM + "10.1.2.1.6.1 integer 443", "override " + LTM + "10.1.2.1.7.1 integer 6", "override " + LTM + "10.1.2.1.15.1 integer 0",
				"override " + LTM + "10.1.2.1.19.1 octet_str \"/Common/web_pool\"", "override " + LTM + "10.13.2.1.2.1 integer " + vsAvailState,
				"override " + LTM + "10.13.2.1.3.1 integer 1", "override " + LTM + "10.13.2.1.5.1 octet_str \"down\"",
				"override " + LTM + "5.3.2.1.1.1.1 octet_str \"/Common/web_pool\"", "override " + LTM + "5.3.2.1.4.1.1 integer 8080",
				"override " + LTM + "5.3.2.1.7.1.1 integer 1", "override " + LTM + "5.3.2.1.19.1.1 octet_str \"/Common/app1\"",
				"override " + LTM + "5.6.2.1.5.1.1 integer 1", "override " + LTM + "5.6.2.1.6.1.1 integer 1", "override " + LTM + "5.6.2.1.8.1.1 octet_str \"up\"")).toArray(String[]::new));
	}

	@BeforeClass
	public static void start() throws Exception {
		// Availability state 3 is what the test expects stored as AVAILSTATE, with topology status
		// 1 on the virtual server child.
		agent = bigIp(3);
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
		if (agent != null) {
			agent.stop();
		}
	}

	private static TopoAPI topo() {
		return (TopoAPI) NmsUtil.getAPI("TopoAPI");
	}

	@After
	public void cleanUp() throws Exception {
		remove(NAME);
	}

	/** Removes the load balancer of that name with its children and rows. */
	public static void remove(String name) throws Exception {
		// Does nothing when no object has that name.
		ManagedObject lb = topo().getByName(name);
		if (lb != null) {
			// MOIDs are read before the deletes, while the ManagedObject rows still exist. The
			// escaped underscore keeps LIKE from matching names such as f5t-lb2.
			List<String> ids = TestDb.rows("SELECT MOID FROM ManagedObject WHERE NAME = '" + name + "' OR NAME LIKE '" + name + "\\_%'");
			for (String child : TestDb.rows("SELECT NAME FROM ManagedObject WHERE NAME LIKE '" + name + "\\_%'")) {
				topo().deleteObject(topo().getByName(child), false, true);
			}
			// Virtual server rows are removed before the load balancer object is deleted; the
			// pool, node, hardware, audit, id, alert and event rows go after it.
			TestDb.sql("DELETE FROM LBVirtualServerDetails WHERE LBMOID = " + lb.getMoID());
			topo().deleteObject(lb, false, true);
			TestDb.sql("DELETE FROM LBPoolDetails WHERE LBMOID = " + lb.getMoID(), "DELETE FROM LBNodeDetails WHERE LBMOID = " + lb.getMoID(),
					"DELETE FROM HardwareInformation WHERE MOID = " + lb.getMoID(), "DELETE FROM AuditLog WHERE MOID = " + lb.getMoID(),
					"DELETE FROM MANAGEDOBJECTID WHERE MOID IN (" + String.join(",", ids) + ")", "DELETE FROM Alert WHERE SOURCE = '" + name + "'",
					"DELETE FROM Event WHERE SOURCE = '" + name + "'");
		}
	}

	@Test
	public void discoveryAddsPoolsNodesServersAndMembers() throws Exception {
		// the device cache was loaded before the load balancer came
		com.me.opmanager.server.cache.DeviceCacheHandler.getInstance();
		OpManagerObject lb = addLoadBalancer(NAME, agent.port);
		F5LoadBalancerDiscovery.getInstance().discoverF5LoadBalancer(lb);
		String q = "SELECT p.POOLNAME, n.NODENAME, n.NODEIPADDRESS, pm.PMPORT, pm.WEIGHT, pm.AVAILSTATE FROM LBPoolMemberDetails pm"
				+ " JOIN LBPoolDetails p ON p.POOLID = pm.POOLID JOIN LBNodeDetails n ON n.NODEID = pm.NODEID WHERE p.LBMOID = " + lb.getMoID();
		// Up to 100 checks, 200 ms apart, since the member rows may be written after
		// discoverF5LoadBalancer returns.
		for (int i = 0; i < 100 && TestDb.rows(q).isEmpty(); i++) {
			Thread.sleep(200);
		}
		// One member row is expected: pool /Common/web_pool, node /Common/app1, port 8080, weight
		// 1 and availability 1, each joined through its pool and node ids.
		assertEquals("[/Common/web_pool|/Common/app1|10.9.1.11|8080|1|1]", TestDb.rows(q).toString());
		// DEFAULTPOOL = p.POOLID comes back as t, so the virtual server's default pool is the
		// single stored pool row.
		assertEquals("[/Common/web_vs|10.9.1.5|443|TCP|3|t]", TestDb.rows("SELECT vs.VSNAME, vs.VSIPADDRESS, vs.VSPORT, vs.VSPROTOCOL, vs.AVAILSTATE, vs.DEFAULTPOOL = p.POOLID"
				+ " FROM LBVirtualServerDetails vs JOIN LBPoolDetails p ON p.LBMOID = vs.LBMOID WHERE vs.LBMOID = " + lb.getMoID()).toString());
		// The child's name carries the full virtual server path after _VS_.
		assertEquals(1, (int) topo().getByName(NAME + "_VS_/Common/web_vs").getStatus());
		// the children added are audited against the load balancer
		assertEquals(false, TestDb.rows("SELECT DESCRIPTION FROM AuditLog WHERE MOID = " + lb.getMoID()).isEmpty());
	}

	/** Adds a BIG-IP of that name whose agent is the local one at that port. */
	public static OpManagerObject addLoadBalancer(String name, int port) throws Exception {
		OpManagerObject lb = new OpManagerObject();
		lb.setName(name);
		lb.setIpAddress("127.0.0.1");
		lb.setType("F5 BIG-IP");
		lb.setCategory("LoadBalancer");
		lb.setCommunity("public");
		lb.setVersion("v2");
		// The port parameter lets callers point the device at any local agent, not only this
		// class's one.
		lb.setSnmpport(port);
		lb.setMoID(MODBUtil.getInstance().addMODetails(lb));
		topo().addObject(lb);
		return (OpManagerObject) topo().getByName(name);
	}
}
