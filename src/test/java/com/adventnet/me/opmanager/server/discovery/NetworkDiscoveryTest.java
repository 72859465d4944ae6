package com.adventnet.me.opmanager.server.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.nms.startnms.NmsService;
import com.adventnet.nms.topodb.TopoDB;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.snmp.LocalSnmpd;
import java.util.Properties;
import org.junit.Test;

/**
 * A single-device discovery with an SNMP credential adds the local agent as an SNMP device with its system OID, typed by it, its vendor and its
 * 5-minute status poll; the topology listener of the start hands it on at this first add (device cache, the group whose rule it
 * matches); a rediscovery stores its hardware sizes.
 */
public class NetworkDiscoveryTest {

	private static String first(RelationalAPI db, String sql) throws Exception {
		try (java.sql.Connection c = db.getConnection(); java.sql.ResultSet rs = c.createStatement().executeQuery(sql)) {
			return rs.next() ? rs.getString(1) : null;
		}
	}

	@Test
	public void snmpDeviceIsDiscoveredAndAdded() throws Exception {
		LocalSnmpd agent = LocalSnmpd.start();
		for (String conf : new String[] {"polling.conf", "DiscoveryFilters.properties"}) {
			try (java.io.InputStream in = getClass().getResourceAsStream("/conf/" + conf)) {
				testsupport.TestConf.put(conf, new String(in.readAllBytes()));
			}
		}
		// the logical groups that discovery applies wait for the topology and poll APIs of the running NmsService
		NmsService service = new NmsService();
		service.create(null);
		service.start();
		if (NmsUtil.relapi == null) {
			NmsUtil.relapi = new com.adventnet.nms.store.relational.RelationalAPI();
		}
		RelationalAPI db = RelationalAPI.getInstance();
		db.execute("DELETE FROM CredentialManager WHERE CREDENTIALNAME = 'nd-test-cred'");
		db.execute("INSERT INTO CredentialManager (CREDENTIALNAME) VALUES ('nd-test-cred')");
		db.execute("INSERT INTO SnmpCredentialDetails (CREDENTIALID, READCOMMUNITY, WRITECOMMUNITY, PORT, TIMEOUT, RETRIES) SELECT CREDENTIALID, 'public', 'private', " + agent.port + ", 2, 0 FROM CredentialManager WHERE CREDENTIALNAME = 'nd-test-cred'");
		for (String table : new String[] {"ManagedObject", "OpManagerObject", "IpAddress", "SnmpNode", "Node", "TopoObject"}) {
			db.execute("DELETE FROM " + table + " WHERE NAME IN (SELECT NAME FROM TopoObject WHERE IPADDRESS = '127.0.0.1')");
		}
		// a device group whose rule is "category equals Server" (no screen of the tree makes one)
		db.execute("DELETE FROM LOGICALGROUPTODEVICE WHERE GROUPID = 4301");
		db.execute("INSERT INTO RULEKEYS (RULEKEYID, DISPLAYNAME, TABLENAME, COLUMNNAME) VALUES (4301, 'Category', 'OpManagerObject', 'CATEGORY') ON CONFLICT DO NOTHING");
		db.execute("INSERT INTO OPERATORS (OPERATORID, OPERATOR) VALUES (4301, 'equals') ON CONFLICT DO NOTHING");
		db.execute("INSERT INTO LOGICALGROUP (NAME, GROUPID, GROUPTYPE, DESCRIPTION, ISENABLED) VALUES ('nd-servers', 4301, 'device', 'test', true) ON CONFLICT DO NOTHING");
		db.execute("INSERT INTO RULESET (SETID, NAME) VALUES (4301, 'nd-servers') ON CONFLICT DO NOTHING");
		db.execute("INSERT INTO RULEDEFINITION (RULEID, RULEKEYID, OPERATORID, RULEVALUE) VALUES (4301, 4301, 4301, 'Server') ON CONFLICT DO NOTHING");
		db.execute("INSERT INTO RULESETVSRULES (SETID, RULEID) VALUES (4301, 4301) ON CONFLICT DO NOTHING");
		TopoDB topo = new TopoDB();
		Object previous = NmsUtil.getAPI("TopoAPI");
		NmsUtil.setAPI("TopoAPI", topo);
		try {
			// the start's run line makes the topology listener, which registers itself; the device cache is loaded before the add
			String[] line = com.adventnet.mfw.StartupSettings.get("run").stream().filter(r -> r[0].equals("OPMCommonTopoListener")).findFirst().get();
			Class.forName(line[1]).getMethod("getInstance").invoke(null);
			com.me.opmanager.server.cache.DeviceCacheHandler cache = com.me.opmanager.server.cache.DeviceCacheHandler.getInstance();
			Properties props = new Properties();
			props.setProperty("discoveryType", "singledevice");
			props.setProperty("rangeDetails", "FromIP=127.0.0.1");
			props.setProperty("credentialNames", "nd-test-cred");
			props.setProperty("netmask", "255.255.255.0");
			props.setProperty("ipVersion", "4");
			NetworkDiscovery.getInstance().invokeNetworkDiscovery(props);

			String name = topo.getNodeNameByIP("127.0.0.1");
			assertNotNull(name);
			OpManagerObject dev = (OpManagerObject) topo.getByName(name);
			assertTrue(dev.getIsSNMP());
			assertEquals(".1.3.6.1.4.1.8072.3.2.10", dev.getSysOID().startsWith(".") ? dev.getSysOID() : "." + dev.getSysOID());
			// typed by its system OID (the shipped OIDData and device type rows): net-snmp's Linux agent, a server
			assertEquals("Linux|Server", dev.getType() + "|" + dev.getCategory());
			// and its vendor stored at this first add (set as it passes its category's discovery filter)
			assertEquals("net-snmp", first(db, "SELECT v.NAME FROM OpManagerObject o JOIN VendorDetails v ON v.VENDORID = o.VENDORID WHERE o.NAME = '" + name + "'"));
			// its availability is checked by its status poll, every 5 minutes
			com.adventnet.nms.poll.PolledData stat = ((com.adventnet.nms.poll.PollAPI) NmsUtil.getAPI("PollAPI")).getPolledData("stat\t" + name + "\t2.2.1.16");
			assertNotNull("no status poll for the discovered device", stat);
			assertEquals(300, stat.getPeriod());
			// handed on at its first add: in the device cache, and in the group whose rule it matches
			assertNotNull(cache.getDevice(name));
			String member = null;
			for (int i = 0; i < 100 && member == null; i++) {
				Thread.sleep(100);
				member = first(db, "SELECT MOID FROM LOGICALGROUPTODEVICE WHERE GROUPID = 4301");
			}
			assertEquals(String.valueOf(dev.getMoID()), member);

			// a rediscovery of the known device stores the agent's memory and disk sizes on the device
			NetworkDiscovery.getInstance().invokeNetworkDiscovery(props);
			dev = (OpManagerObject) topo.getByName(name);
			assertTrue("RAM " + dev.getRamSize() + ", disk " + dev.getHardDiskSize(), dev.getRamSize() > 0 && dev.getHardDiskSize() > 0);
			// the status poll's ping of the device reads its poll-by-address setting
			assertEquals("false", dev.getPollUsingIPAddress());
			assertNotNull(com.adventnet.nms.util.OpManagerPing.getPingResult(dev, null, false, true));
		} finally {
			String name = topo.getNodeNameByIP("127.0.0.1");
			if (name != null) {
				topo.deleteObjectAndSubElements(name);
			}
			NmsUtil.setAPI("TopoAPI", previous);
			db.execute("DELETE FROM CredentialManager WHERE CREDENTIALNAME = 'nd-test-cred'");
			for (String table : new String[] {"LOGICALGROUPTODEVICE WHERE GROUPID", "RULESETVSRULES WHERE SETID", "RULEDEFINITION WHERE RULEID", "RULESET WHERE SETID", "LOGICALGROUP WHERE GROUPID", "OPERATORS WHERE OPERATORID", "RULEKEYS WHERE RULEKEYID"}) {
				db.execute("DELETE FROM " + table + " = 4301");
			}
			agent.stop();
			service.stop();
			service.destroy();
			testsupport.TestConf.removeAll();
		}
	}
}
