/*
 * Checks that an address and mask lead, through AddressConfiguration and Ipv4AddressConfiguration,
 * to the network configuration that discovers them, and that the workflow name and each schedule
 * are read from that row.
 */
package com.adventnet.nms.topo.discovery.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.persistence.Row;
import org.junit.Test;

/** The configuration that discovers an address, and the schedules it runs on, are found from the address. */
public class DiscoveryUtilTest {

	@Test
	public void configurationOfAnAddressAndItsScheduleByType() throws Exception {
		RelationalAPI api = RelationalAPI.getInstance();
		// The rows are cleared first because the cleanup at the end comes after the assertions, so
		// a failed run leaves rows that would otherwise meet these inserts.
		api.execute("DELETE FROM NetworkConfiguration WHERE NAME = 'disc-test-net'");
		api.execute("DELETE FROM DiscoverySchedules WHERE NAME = 'disc-test-sched'");
		api.execute("DELETE FROM Ipv4AddressConfiguration WHERE ADDRESSID = 880001");
		api.execute("DELETE FROM AddressConfiguration WHERE ADDRESSID = 880001");
		api.execute("INSERT INTO AddressConfiguration (ADDRESSID, NETWORKNAME) VALUES (880001, 'disc-test-net')");
		api.execute("INSERT INTO Ipv4AddressConfiguration (ADDRESSID, IPADDRESS, NETMASK) VALUES (880001, '10.77.1.0', '255.255.255.0')");
		api.execute("INSERT INTO NetworkConfiguration VALUES ('disc-test-net', 880001, 'disc-test-sched', 'NetworkDiscovery')");
		// Both schedules share one name and differ in their type column; getScheduleName picks by
		// type, so 'periodic' gives 'nightly' and 'once' gives 'onStart'.
		api.execute("INSERT INTO DiscoverySchedules VALUES ('disc-test-sched', 'nightly', 'periodic'), ('disc-test-sched', 'onStart', 'once')");

		Row netConf = DiscoveryUtil.getDiscoveryConfiguration("NetworkConfiguration", "10.77.1.0", "255.255.255.0");
		assertEquals("disc-test-net", netConf.get("NAME"));
		assertEquals("NetworkDiscovery", DiscoveryUtil.getWorkFlowName(netConf, null));
		assertEquals("nightly", DiscoveryUtil.getScheduleName(netConf, "periodic"));
		assertEquals("onStart", DiscoveryUtil.getScheduleName(netConf, "once"));
		// A type with no schedule row under the configuration's name yields null.
		assertNull(DiscoveryUtil.getScheduleName(netConf, "weekly"));
		api.execute("DELETE FROM NetworkConfiguration WHERE NAME = 'disc-test-net'");
		api.execute("DELETE FROM DiscoverySchedules WHERE NAME = 'disc-test-sched'");
		api.execute("DELETE FROM Ipv4AddressConfiguration WHERE ADDRESSID = 880001");
		api.execute("DELETE FROM AddressConfiguration WHERE ADDRESSID = 880001");
	}
}
