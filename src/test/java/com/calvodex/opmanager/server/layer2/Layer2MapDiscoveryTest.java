package com.calvodex.opmanager.server.layer2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static testsupport.TestDb.rows;
import static testsupport.TestDb.sql;

import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.nms.startnms.NmsService;
import com.adventnet.nms.topodb.TopoDB;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.snmp.LocalSnmpd;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import org.junit.After;
import org.junit.Test;

/**
 * A seed-device map from 127.0.0.1: the seed's LLDP table names a neighbour (127.0.0.2, a loopback address that the
 * next level does not poll), and the run stores the seed, its LLDP row and the map with the neighbour under the seed;
 * discovering the map's devices adds them with the map's credential and makes each depend on its parent in the map.
 */
public class Layer2MapDiscoveryTest {

	private static final String MAP = "l2-seed-test";
	private static final String CRED = "l2-seed-test-cred";
	private LocalSnmpd seed;

	@After
	public void tearDown() throws Exception {
		// getMapId returns -1 when the map was never stored, such as when a test failed before
		// adding it.
		long mapId = Layer2DBHandler.getInstance().getMapId(MAP);
		if (mapId != -1) {
			Layer2DBHandler.getInstance().deleteLayer2Entries(mapId);
			Layer2DiscoveryHandler.getInstance().deleteLayer2Map(new Long[] {mapId});
		}
		sql("DELETE FROM CredentialManager WHERE CREDENTIALNAME = '" + CRED + "'");
		if (seed != null) {
			seed.stop();
		}
	}

	/** The seed agent: one LLDP neighbour on local port 5 (row 0.5.1), MAC chassis, port Gi0/2, management address 127.0.0.2. */
	private void startSeed() throws Exception {
		String lldp = "override .1.0.8802.1.1.2.1.4.";
		seed = LocalSnmpd.start("sysName l2-seed", lldp + "1.1.4.0.5.1 integer 4", lldp + "1.1.5.0.5.1 octet_str \"abcdef\"",
				lldp + "1.1.6.0.5.1 integer 5", lldp + "1.1.7.0.5.1 octet_str \"Gi0/2\"", lldp + "1.1.8.0.5.1 octet_str \"uplink\"",
				lldp + "1.1.9.0.5.1 octet_str \"l2-dist\"", lldp + "1.1.12.0.5.1 octet_str \"(\"",
				lldp + "2.1.2.0.5.1.1.4.127.0.0.2 integer 2", lldp + "2.1.3.0.5.1.1.4.127.0.0.2 integer 3");
	}

	/**
	 * Adds the map without automatic dependency.
	 */
	private static int addAndDiscover(int port) throws Exception {
		return addAndDiscover(port, false);
	}

	/**
	 * Stores the credential (community public, the given port, timeout 2, no retries), adds the
	 * map expecting 1, and returns discoverLayer2Map's result code. Called once per test; tearDown
	 * deletes the credential by name.
	 */
	private static int addAndDiscover(int port, boolean autoDependency) throws Exception {
		sql("INSERT INTO CredentialManager (CREDENTIALNAME) VALUES ('" + CRED + "')",
				"INSERT INTO SnmpCredentialDetails (CREDENTIALID, READCOMMUNITY, WRITECOMMUNITY, PORT, TIMEOUT, RETRIES) SELECT CREDENTIALID, 'public', 'private', "
						+ port + ", 2, 0 FROM CredentialManager WHERE CREDENTIALNAME = '" + CRED + "'");
		Layer2DiscoveryHandler handler = Layer2DiscoveryHandler.getInstance();
		assertEquals(1, handler.addLayer2Map(MAP, "127.0.0.1", 24, "127.0.0.1", "127.0.0.2", "255.255.255.0", "2,5",
				new HashSet<>(Collections.singleton(CRED)), autoDependency, false, false));
		return handler.discoverLayer2Map(MAP);
	}

	@Test
	public void seedMapStoresTheSeedAndItsLldpNeighbour() throws Exception {
		startSeed();

		assertEquals(1, addAndDiscover(seed.port));

		long mapId = Layer2DBHandler.getInstance().getMapId(MAP);
		// rows returns each row as its columns joined with '|', with SQL nulls shown as 'null'.
		assertEquals(Arrays.asList("127.0.0.1|l2-seed"), rows("SELECT DEVICEADDRESS, SYSNAME FROM LAYER2DEVICEPROPS WHERE MAPID = " + mapId));
		assertEquals(Arrays.asList("1|127.0.0.1|127.0.0.2|Gi0/2"),
				rows("SELECT LEVEL, DEVICEADDRESS, ENDNODEADDRESS, ENDNODEPORTTYPE FROM LLDPCACHE WHERE MAPID = " + mapId));
		// The seed is level 1 with no parent; the neighbour is level 2 under it, with IFNAME 5
		// from the seed's LLDP local port.
		assertEquals(Arrays.asList("127.0.0.1|null|null|1", "127.0.0.2|127.0.0.1|5|2"),
				rows("SELECT DEVICEADDRESS, PARENTADDRESS, IFNAME, LEVEL FROM LAYER2MAPPING WHERE MAPID = " + mapId + " ORDER BY 1"));
	}

	@Test
	public void devicesOfTheMapAreDiscoveredUnderTheirParent() throws Exception {
		startSeed();
		// The NMS service is created and started here and stopped and destroyed in the finally
		// block.
		NmsService service = new NmsService();
		service.create(null);
		service.start();
		if (NmsUtil.relapi == null) {
			NmsUtil.relapi = new com.adventnet.nms.store.relational.RelationalAPI();
		}
		// Removes leftovers of both loopback devices so discovery adds them fresh; each delete
		// finds names through TopoObject, so TopoObject is cleared last.
		for (String table : new String[] {"ManagedObject", "OpManagerObject", "IpAddress", "SnmpNode", "Node", "TopoObject"}) {
			sql("DELETE FROM " + table + " WHERE NAME IN (SELECT NAME FROM TopoObject WHERE IPADDRESS IN ('127.0.0.1', '127.0.0.2'))");
		}
		TopoDB topo = new TopoDB();
		// The registered TopoAPI is swapped for this test's TopoDB and restored in finally, so
		// later tests get the previous one back.
		Object previous = NmsUtil.getAPI("TopoAPI");
		NmsUtil.setAPI("TopoAPI", topo);
		try {
			assertEquals(1, addAndDiscover(seed.port, true));
			Layer2DiscoveryHandler.getInstance().discoverL2Devices(new ArrayList<>(Arrays.asList("127.0.0.1", "127.0.0.2")), MAP);
			String dependent = null;
			for (int i = 0; i < 600 && dependent == null; i++) {
				Thread.sleep(100);
				String child = topo.getNodeNameByIP("127.0.0.2");
				OpManagerObject device = child == null ? null : (OpManagerObject) topo.getByName(child);
				dependent = device == null ? null : device.getDependent();
			}
			assertNotNull(dependent);
			assertEquals(topo.getNodeNameByIP("127.0.0.1"), dependent);
		} finally {
			// Deletes whichever of the two devices were created, child before seed.
			for (String ip : new String[] {"127.0.0.2", "127.0.0.1"}) {
				String name = topo.getNodeNameByIP(ip);
				if (name != null) {
					topo.deleteObjectAndSubElements(name);
				}
			}
			NmsUtil.setAPI("TopoAPI", previous);
			service.stop();
			service.destroy();
		}
	}

	@Test
	public void seedThatRefusesTheCredentialButAnswersPingGives5242() throws Exception {
		// Binding port 0 takes a free UDP port; the socket is closed at once, so nothing in this
		// test listens there when the credential points at it.
		int closedPort;
		try (java.net.DatagramSocket s = new java.net.DatagramSocket(0)) {
			closedPort = s.getLocalPort();
		}
		// No seed agent is started in this test; the map must return the asserted code and store
		// no mapping rows.
		assertEquals(5242, addAndDiscover(closedPort));
		assertEquals(Collections.emptyList(), rows("SELECT * FROM LAYER2MAPPING WHERE MAPID = " + Layer2DBHandler.getInstance().getMapId(MAP)));
	}
}
