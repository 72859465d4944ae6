/*
 * Tests the BIG-IP poller and rediscovery against local snmpd agents. One server is started for
 * the whole class, with the event texts copied into its conf, and each test discovers its own load
 * balancer. A helper restarts the agent with a new answer on a new port before the poll or
 * rediscovery runs. Results are read from the virtual server table, the topology and the Event
 * table, and after each test the agent is stopped and the load balancer is removed by name.
 */
package com.me.opmanager.server.loadbalancer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.nms.startnms.NmsService;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.snmp.LocalSnmpd;
import com.me.opmanager.server.loadbalancer.discovery.F5LoadBalancerDiscovery;
import com.me.opmanager.server.loadbalancer.discovery.F5LoadBalancerDiscoveryTest;
import com.me.opmanager.server.loadbalancer.util.F5TopoUtil;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import testsupport.TestDb;

/**
 * A BIG-IP discovered with its virtual server not available (local snmpd): once the agent reports it available,
 * a poll clears the virtual server and raises the clear event, and a rediscovery stores the new state.
 */
public class F5LoadBalancerPollerTest {

	private static NmsService service;
	private LocalSnmpd agent;
	private String name;

	@BeforeClass
	public static void start() throws Exception {
		// the texts of the events, as the server's html folder holds them
		try (java.io.InputStream in = F5LoadBalancerPollerTest.class.getResourceAsStream("/html/EnglishToNative_en_US.properties")) {
			// The texts are read as ISO-8859-1, the encoding of properties files, and placed where
			// the server reads them. The server parameters are reread before the start.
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
		// Reread after the conf files are removed so that later tests see the normal parameters.
		NmsUtil.readServerParams();
	}

	@After
	public void cleanUp() throws Exception {
		if (agent != null) {
			agent.stop();
		}
		F5LoadBalancerDiscoveryTest.remove(name);
	}

	private static String vsAvailState(long lbMoId) throws Exception {
		// Returns the matching rows as a list string, for example "[3]" for one virtual server in
		// state 3.
		return TestDb.rows("SELECT AVAILSTATE FROM LBVirtualServerDetails WHERE LBMOID = " + lbMoId).toString();
	}

	/** A BIG-IP discovered with its virtual server not available, its agent then reporting it available. */
	private OpManagerObject discoveredThenAvailable(String lbName) throws Exception {
		name = lbName;
		agent = F5LoadBalancerDiscoveryTest.bigIp(3);
		OpManagerObject lb = F5LoadBalancerDiscoveryTest.addLoadBalancer(name, agent.port);
		F5LoadBalancerDiscovery.getInstance().discoverF5LoadBalancer(lb);
		// Waits up to 100 × 200 ms = 20 s for pool member rows, which mark the end of the stored
		// discovery, before the state is checked.
		for (int i = 0; i < 100 && TestDb.rows("SELECT 1 FROM LBPoolMemberDetails pm JOIN LBPoolDetails p ON p.POOLID = pm.POOLID WHERE p.LBMOID = " + lb.getMoID()).isEmpty(); i++) {
			Thread.sleep(200);
		}
		assertEquals("[3]", vsAvailState(lb.getMoID()));
		agent.stop();
		agent = F5LoadBalancerDiscoveryTest.bigIp(1);
		// The new agent listens on another port, so the in-memory object is pointed at it for the
		// poll or rediscovery that follows.
		lb.setSnmpport(agent.port);
		return lb;
	}

	@Test
	public void pollClearsAServerThatIsAvailableAgain() throws Exception {
		OpManagerObject lb = discoveredThenAvailable("f5p-lb1");
		// Runs the poller once on this thread, so its results are in place when run returns.
		new F5LoadBalancerPoller(lb).run();
		assertEquals("[1]", vsAvailState(lb.getMoID()));
		// The virtual server's topology object is named after the load balancer, "_VS_", and the
		// virtual server's path.
		assertEquals(5, (int) ((TopoAPI) NmsUtil.getAPI("TopoAPI")).getByName("f5p-lb1_VS_/Common/web_vs").getStatus());
		assertTrue(TestDb.rows("SELECT SEVERITY FROM Event WHERE SOURCE = 'f5p-lb1'").contains("5"));
	}

	@Test
	public void statusPollOfTheDeviceRunsItsCategoryPoller() throws Exception {
		OpManagerObject lb = discoveredThenAvailable("f5p-lb3");
		// the device's status is checked on a TCP port that answers
		java.net.ServerSocket listening = new java.net.ServerSocket(0);
		java.util.Properties p = lb.getProperties();
		p.setProperty("portNumber", String.valueOf(listening.getLocalPort()));
		lb.setProperties(p);
		TestDb.sql("INSERT INTO VendorDetails (NAME) VALUES ('F5 Networks') ON CONFLICT DO NOTHING");
		// The vendor row is added only if absent, and its id is read back for the device. The
		// update then stores the port and vendor in the topology.
		lb.setVendorID(Long.parseLong(TestDb.rows("SELECT VENDORID FROM VendorDetails WHERE NAME = 'F5 Networks'").get(0)));
		((TopoAPI) NmsUtil.getAPI("TopoAPI")).updateObject(lb, false, false);
		com.adventnet.nms.poll.PolledData stat = new com.adventnet.nms.poll.PolledData();
		stat.setName("stat");
		stat.setParentObj("f5p-lb3");
		stat.setAgent("f5p-lb3");
		stat.setActive(true);
		// A single active "stat" poll for the device is handed to the collector. The test then
		// waits up to 20 s for the virtual server state to become 1.
		com.adventnet.me.opmanager.server.poll.OpManagerDataCollector.getInstance().collectData(new java.util.Vector<>(java.util.List.of(stat)));
		for (int i = 0; i < 100 && !"[1]".equals(vsAvailState(lb.getMoID())); i++) {
			Thread.sleep(200);
		}
		listening.close();
		assertEquals("[1]", vsAvailState(lb.getMoID()));
	}

	/** The type stored after a BIG-IP discovered with this virtual server line reports a new type. */
	private String typeAfterRediscovery(String lbName, String vsLine) throws Exception {
		name = lbName;
		agent = F5LoadBalancerDiscoveryTest.bigIp(3, vsLine);
		OpManagerObject lb = F5LoadBalancerDiscoveryTest.addLoadBalancer(name, agent.port);
		F5LoadBalancerDiscovery.getInstance().discoverF5LoadBalancer(lb);
		for (int i = 0; i < 100 && TestDb.rows("SELECT 1 FROM LBPoolMemberDetails pm JOIN LBPoolDetails p ON p.POOLID = pm.POOLID WHERE p.LBMOID = " + lb.getMoID()).isEmpty(); i++) {
			Thread.sleep(200);
		}
		// The query is built while the discovered object is at hand and reused in the wait and the
		// result.
		String q = "SELECT VSTYPE FROM LBVirtualServerDetails WHERE LBMOID = " + lb.getMoID();
		agent.stop();
		// The restarted agent keeps the test's virtual server line and adds one more override,
		// which is the change the rediscovery has to pick up.
		agent = F5LoadBalancerDiscoveryTest.bigIp(3, vsLine, "override .1.3.6.1.4.1.3375.2.2.10.1.2.1.15.1 integer 3");
		lb.setSnmpport(agent.port);
		F5TopoUtil.getInstance().rediscoverF5LoadBalancer(lb);
		// Waits up to 50 × 200 ms = 10 s for the expected type. Whatever is stored then is
		// returned, so a failure shows the actual value.
		for (int i = 0; i < 50 && !"[Reject]".equals(TestDb.rows(q).toString()); i++) {
			Thread.sleep(200);
		}
		return TestDb.rows(q).toString();
	}

	@Test
	public void rediscoveryUpdatesAServerOfAnUnknownProtocol() throws Exception {
		assertEquals("[Reject]", typeAfterRediscovery("f5p-lb4", "override .1.3.6.1.4.1.3375.2.2.10.1.2.1.7.1 integer 47"));
	}

	@Test
	public void rediscoveryUpdatesAServerWhosePoolIsUnknown() throws Exception {
		assertEquals("[Reject]", typeAfterRediscovery("f5p-lb5", "override .1.3.6.1.4.1.3375.2.2.10.1.2.1.19.1 octet_str \"/Common/other_pool\""));
	}

	@Test
	public void rediscoveryStoresTheNewState() throws Exception {
		OpManagerObject lb = discoveredThenAvailable("f5p-lb2");
		F5TopoUtil.getInstance().rediscoverF5LoadBalancer(lb);
		String text = "SELECT TEXT FROM Event WHERE SOURCE = 'f5p-lb2' AND SEVERITY = 5";
		// Waits until both the new state and the clear event's text are stored, since a
		// rediscovery may write them at different times.
		for (int i = 0; i < 100 && (!"[1]".equals(vsAvailState(lb.getMoID())) || TestDb.rows(text).isEmpty()); i++) {
			Thread.sleep(200);
		}
		assertEquals("[1]", vsAvailState(lb.getMoID()));
		// the clear event in words
		assertEquals("[Virtual Server (/Common/web_vs) availability state has been changed from Not available to Available]", TestDb.rows(text).toString());
	}
}
