package com.adventnet.nms.topo.discovery.service;

import static org.junit.Assert.assertEquals;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.mfw.message.Messenger;
import com.adventnet.mfw.service.ServiceUtil;
import com.adventnet.persistence.personality.PersonalityConfigurationUtil;
import com.adventnet.workengine.service.WorkEngineService;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import org.junit.Test;

/**
 * On the server's start-up notification the discovery service starts the discoveries configured to
 * run at start: the network of the configuration (127.0.0.0/30) is modelled and its shallow
 * discovery walks its addresses to completion; with every way of finding a host alive turned off
 * (ICMP and TCP in the configuration, nmap by its property) no element is added.
 */
public class DiscoveryServiceTest {

	private static final String[] CLEAN = {
		"DELETE FROM NCMDevices WHERE RESOURCEID IN (SELECT RESOURCEID FROM Network WHERE NETWORKNAME = '127.0.0.0')",
		"DELETE FROM NetworkConfiguration WHERE NAME = 'disc-svc-net'",
		"DELETE FROM DiscoverySchedules WHERE NAME = 'disc-svc-sched'",
		"DELETE FROM AddressConfiguration WHERE NETWORKNAME = 'disc-svc-net'"};

	private static String first(String sql) throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement();
				ResultSet rs = st.executeQuery(sql)) {
			return rs.next() ? rs.getString(1) : null;
		}
	}

	@Test(timeout = 180000)
	public void startupDiscoversTheNetworksConfiguredForStart() throws Exception {
		PersonalityConfigurationUtil.getPersonalitiesDominatedBy("NCMDevices");
		RelationalAPI api = RelationalAPI.getInstance();
		for (String s : CLEAN) {
			api.execute(s);
		}
		// the severities the program's data gives (the clear one is the new resources' status); those added here are removed
		String severities = first("WITH s AS (INSERT INTO SeverityNode VALUES ('Clear', 0), ('Critical', 5) ON CONFLICT DO NOTHING RETURNING SEVERITYID)"
				+ " SELECT STRING_AGG(QUOTE_LITERAL(SEVERITYID), ',') FROM s");
		long id;
		try (Connection c = api.getConnection(); Statement st = c.createStatement();
				ResultSet rs = st.executeQuery("INSERT INTO AddressConfiguration (ADDRESSTYPE, NETWORKNAME, DISCOVER_ON_STARTUP, USE_ICMP_DISCOVERY, USE_TCP_DISCOVERY) VALUES ('IPv4', 'disc-svc-net', TRUE, FALSE, FALSE) RETURNING ADDRESSID")) {
			rs.next();
			id = rs.getLong(1);
		}
		api.execute("INSERT INTO Ipv4AddressConfiguration (ADDRESSID, IPADDRESS, NETMASK, ISDHCP) VALUES (" + id + ", '127.0.0.0', '255.255.255.252', FALSE)");
		api.execute("INSERT INTO NetworkConfiguration (NAME, ADDRESSID, DISCOVERYSCHEDULENAME, WORKFLOWNAME, NEWORKFLOWNAME) VALUES ('disc-svc-net', " + id + ", 'disc-svc-sched', 'NetworkDiscovery', 'NetworkElementDiscovery')");
		api.execute("INSERT INTO DiscoverySchedules VALUES ('disc-svc-sched', 'onStart', 'ShallowDiscoverySchedule')");
		WorkEngineService engines = new WorkEngineService();
		engines.create(null);
		engines.start();
		ServiceUtil.register("WorkEngineService", engines);
		DiscoveryService service = new DiscoveryService();
		String nmap = System.getProperty("USE_NMAP_DISCOVERY");
		System.setProperty("USE_NMAP_DISCOVERY", "false");
		try {
			service.create(null);
			service.start();
			Messenger.publish("startupNotification", "started");
			assertEquals("2", first("SELECT DISCOVERYSTATE FROM Network WHERE NETWORKNAME = '127.0.0.0'"));
			assertEquals("0", first("SELECT COUNT(*) FROM NENetwork n JOIN Network w ON w.RESOURCEID = n.NETWORKID WHERE w.NETWORKNAME = '127.0.0.0'"));
		} finally {
			if (nmap == null) {
				System.clearProperty("USE_NMAP_DISCOVERY");
			} else {
				System.setProperty("USE_NMAP_DISCOVERY", nmap);
			}
			service.stop();
			Messenger.unsubscribeAll();
			// the addresses of the network modelled (the network's own rows go with its resource)
			String addresses = first("SELECT STRING_AGG(NETWORKADDRESSID || ',' || SUBNETMASKID, ',') FROM Network n JOIN IPNetwork i ON i.RESOURCEID = n.RESOURCEID WHERE n.NETWORKNAME = '127.0.0.0'");
			for (String s : CLEAN) {
				api.execute(s);
			}
			if (addresses != null) {
				api.execute("DELETE FROM Address WHERE ADDRESSID IN (" + addresses + ")");
			}
			if (severities != null) {
				api.execute("DELETE FROM SeverityNode WHERE SEVERITYID IN (" + severities + ")");
			}
		}
	}
}
