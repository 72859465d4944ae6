/*
 * Stores an SNMP credential and a /30 loopback subnet, hands IPAMSnmpSweep one live address the
 * way a scan would, then polls until the sweep has written the joined IPResources and
 * SNMPResources row. The assertions read that row's columns by position from the LIVE query.
 * tearDown deletes the subnet, the credential and every resource row under 127.0.0.x.
 */
package com.adventnet.netutils.ipam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.adventnet.netutils.fw.util.IPResourceUtil;
import com.adventnet.netutils.fw.util.NetUtilities;
import com.adventnet.netutils.networkmgmt.IPManagerInputData;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.snmp.LocalSnmpd;
import java.sql.Timestamp;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import testsupport.TestDb;

/**
 * The SNMP sweep that follows a subnet scan: each live address of the scan is asked for its system group
 * with the subnet's credential (snmpd on 127.0.0.1); the answers are stored with the address.
 */
public class IPAMSnmpSweepTest {

	/**
	 * Columns come back joined by '|' in this order, so v[0] is STATUS, v[1] SYSNAME, v[2]
	 * SYSLOCATION, v[3] SYSDESCR, v[4] SYSOID and v[5] SYSUPTIME; a null column reads as the text
	 * null.
	 */
	private static final String LIVE = "SELECT i.STATUS, s.SYSNAME, s.SYSLOCATION, s.SYSDESCR, s.SYSOID, s.SYSUPTIME FROM IPResources i JOIN SNMPResources s ON s.RESOURCEID = i.RESOURCEID WHERE i.IPADDRESS = '127.0.0.1'";

	@After
	public void tearDown() throws Exception {
		// The dependent resource tables are deleted before IPResources because their subqueries
		// find the resource ids through the IPResources rows.
		TestDb.sql("DELETE FROM SubNetwork WHERE NETWORKADDRESS = '127.0.0.0'", "DELETE FROM CredentialManager WHERE CREDENTIALNAME = 'sweep-test-cred'",
				"DELETE FROM SNMPResources WHERE RESOURCEID IN (SELECT RESOURCEID FROM IPResources WHERE IPADDRESS LIKE '127.0.0.%')",
				"DELETE FROM IPResourcesExt WHERE RESOURCEID IN (SELECT RESOURCEID FROM IPResources WHERE IPADDRESS LIKE '127.0.0.%')",
				"DELETE FROM OpUtilsResources WHERE RESOURCEID IN (SELECT RESOURCEID FROM IPResources WHERE IPADDRESS LIKE '127.0.0.%')",
				"DELETE FROM IPResources WHERE IPADDRESS LIKE '127.0.0.%'");
	}

	@Test
	public void liveAddressGetsItsSystemGroupStored() throws Exception {
		long before = System.currentTimeMillis();
		LocalSnmpd agent = LocalSnmpd.start();
		try {
			TestDb.sql("INSERT INTO CredentialManager (CREDENTIALNAME) VALUES ('sweep-test-cred')",
					"INSERT INTO SnmpCredentialDetails (CREDENTIALID, READCOMMUNITY, PORT, TIMEOUT, RETRIES) SELECT CREDENTIALID, 'public', " + agent.port
							+ ", 2, 0 FROM CredentialManager WHERE CREDENTIALNAME = 'sweep-test-cred'");
			long[] range = NetUtilities.getIPRange("127.0.0.0", "255.255.255.252");
			TestDb.sql("INSERT INTO SubNetwork (NETWORKADDRESS, SUBNETMASKADDRESS, HOSTIPSTART, HOSTIPEND, STATUS, CREDENTIALID) SELECT '127.0.0.0', '255.255.255.252', "
					+ range[0] + ", " + range[1] + ", 0, CREDENTIALID FROM CredentialManager WHERE CREDENTIALNAME = 'sweep-test-cred'");
			IPManagerInputData input = new IPManagerInputData();
			input.setNetID(Long.valueOf(TestDb.rows("SELECT NETID FROM SubNetwork WHERE NETWORKADDRESS = '127.0.0.0'").get(0)));
			input.setSubnetInAction("127.0.0.0");
			input.setNetMaskInAction("255.255.255.252");
			input.setScanDetail("1100");

			// the live address as the scan hands it over (RunNmap: a new resource, address, status up)
			DataObject live = DataAccess.constructDataObject();
			Row res = new Row("OpUtilsResources");
			Row ip = new Row("IPResources");
			ip.set(1, res.get(1));
			// The address is given both as text and in long form, and the status is UP, which the
			// first assertion expects to come back unchanged.
			ip.set(3, "127.0.0.1");
			ip.set(4, NetUtilities.getAddrLong("127.0.0.1"));
			ip.set(10, IPResourceUtil.UP);
			ip.set(8, new Timestamp(System.currentTimeMillis()));
			live.addRow(ip);
			IPAMSnmpSweep.getInstance().addToSnmpSweepWmiQue(live, input, true, false, null, true);

			List<String> rows = TestDb.rows(LIVE);
			// The row may appear only after the call returns: up to 80 polls 250 ms apart, about
			// 20 seconds, before the size check fails.
			for (int i = 0; i < 80 && rows.isEmpty(); i++) {
				Thread.sleep(250);
				rows = TestDb.rows(LIVE);
			}
			assertEquals(1, rows.size());
			String[] v = rows.get(0).split("\\|");
			assertEquals(String.valueOf(IPResourceUtil.UP), v[0]);
			assertNotEquals("null", v[1]);
			assertEquals("testlab", v[2]);
			assertTrue(v[3].startsWith("Linux"));
			assertEquals(".1.3.6.1.4.1.8072.3.2.10", v[4]);
			assertNotEquals("null", v[5]);
			// the agent's sysUpTime, read from its text, gives the time it came up (whole seconds)
			long bootedAt = Timestamp.valueOf(v[5]).getTime();
			// The 1000 ms slack below before covers the cut to whole seconds; the upper bound is
			// the current time.
			assertTrue(v[5], bootedAt >= before - 1000 && bootedAt <= System.currentTimeMillis());
		} finally {
			agent.stop();
		}
	}
}
