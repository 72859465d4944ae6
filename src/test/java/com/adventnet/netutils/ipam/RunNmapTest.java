/*
 * Points the server folder at a system nmap, stores a subnet with an SNMP credential for a local
 * agent, and runs RunNmap twice. The first run has a wrong checksum in the secured key store and
 * must leave no address. The second has the binary's real MD5, after which the live address and
 * its SNMP system group are polled for in the database. tearDown resets the shared TestConf files
 * and the reloaded secured keys, along with every row the scan may have added.
 */
package com.adventnet.netutils.ipam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.itom.framework.ITOMSecurityUtil;
import com.adventnet.netutils.fw.util.IPResourceUtil;
import com.adventnet.netutils.fw.util.NetUtilities;
import com.adventnet.netutils.networkmgmt.IPManagerInputData;
import com.adventnet.snmp.LocalSnmpd;
import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import org.apache.commons.codec.digest.DigestUtils;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import testsupport.TestConf;

/**
 * A subnet scan runs Debian's nmap (the server folder's Nmap/nmap, here a link to /usr/bin/nmap, with its
 * checksum in the secured key store) over a /30 of loopback: the live address is stored as used, then the
 * SNMP sweep with the subnet's credential stores the system group of the agent (snmpd on 127.0.0.1).
 */
public class RunNmapTest {

	private static final String NMAP = "/usr/bin/nmap";

	/**
	 * Runs once for the class, so the Nmap/nmap entry exists in the server folder before any scan.
	 */
	@BeforeClass
	public static void serverFolder() throws Exception {
		TestConf.nmapServerFolder("opu_nmap");
	}

	@After
	public void tearDown() throws Exception {
		// Removing the written conf and reloading the keys keeps this test's checksum out of the
		// key store for later tests.
		TestConf.removeAll();
		ITOMSecurityUtil.getInstance().loadSecuredKeys();
		sql("DELETE FROM SubNetwork WHERE NETWORKADDRESS = '127.0.0.0'", "DELETE FROM CredentialManager WHERE CREDENTIALNAME = 'nmap-test-cred'",
				"DELETE FROM SNMPResources WHERE RESOURCEID IN (SELECT RESOURCEID FROM IPResources WHERE IPADDRESS LIKE '127.0.0.%')",
				"DELETE FROM IPResourcesExt WHERE RESOURCEID IN (SELECT RESOURCEID FROM IPResources WHERE IPADDRESS LIKE '127.0.0.%')",
				"DELETE FROM OpUtilsResources WHERE RESOURCEID IN (SELECT RESOURCEID FROM IPResources WHERE IPADDRESS LIKE '127.0.0.%')",
				"DELETE FROM IPResources WHERE IPADDRESS LIKE '127.0.0.%'");
	}

	private static void sql(String... statements) throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			for (String s : statements) {
				st.execute(s);
			}
		}
	}

	private static String text(String query) throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement(); ResultSet rs = st.executeQuery(query)) {
			return rs.next() ? rs.getString(1) : null;
		}
	}

	/**
	 * Polls up to 60 times, 250 ms apart (about 15 seconds), and returns null if the query never
	 * yields a value; it always sleeps once before the first read.
	 */
	private static String waitFor(String query) throws Exception {
		String value = null;
		for (int i = 0; i < 60 && value == null; i++) {
			Thread.sleep(250);
			value = text(query);
		}
		return value;
	}

	private static void storeChecksum(String checksum) throws Exception {
		TestConf.put("itom_secured_keys.conf", "oputils.nmapLin64=" + checksum + "\n");
		// The key store is reloaded right after writing, so the new checksum takes effect for the
		// next scan.
		ITOMSecurityUtil.getInstance().loadSecuredKeys();
	}

	private IPManagerInputData subnet(int agentPort) throws Exception {
		// The leading delete clears a credential of the same name left by an earlier run before
		// the insert-select below looks it up by name.
		sql("DELETE FROM CredentialManager WHERE CREDENTIALNAME = 'nmap-test-cred'", "INSERT INTO CredentialManager (CREDENTIALNAME) VALUES ('nmap-test-cred')",
				"INSERT INTO SnmpCredentialDetails (CREDENTIALID, READCOMMUNITY, PORT, TIMEOUT, RETRIES) SELECT CREDENTIALID, 'public', " + agentPort
						+ ", 2, 0 FROM CredentialManager WHERE CREDENTIALNAME = 'nmap-test-cred'");
		long[] range = NetUtilities.getIPRange("127.0.0.0", "255.255.255.252");
		sql("INSERT INTO SubNetwork (NETWORKADDRESS, SUBNETMASKADDRESS, HOSTIPSTART, HOSTIPEND, STATUS, CREDENTIALID) SELECT '127.0.0.0', '255.255.255.252', "
				+ range[0] + ", " + range[1] + ", 0, CREDENTIALID FROM CredentialManager WHERE CREDENTIALNAME = 'nmap-test-cred'");
		IPManagerInputData input = new IPManagerInputData();
		input.setNetID(Long.valueOf(text("SELECT NETID FROM SubNetwork WHERE NETWORKADDRESS = '127.0.0.0'")));
		input.setSubnetInAction("127.0.0.0");
		input.setNetMaskInAction("255.255.255.252");
		input.setScanDetail("1100");
		return input;
	}

	@Test
	public void scanStoresLiveAddressesAndTheirSystemGroup() throws Exception {
		LocalSnmpd agent = LocalSnmpd.start();
		try {
			IPManagerInputData input = subnet(agent.port);
			// an nmap that is not the one of the stored checksum is not run
			storeChecksum("0123456789abcdef0123456789abcdef");
			new RunNmap(input).scanSubnetWithNMap();
			// The one-second wait gives a scan time to write rows before the check that none
			// exist.
			Thread.sleep(1000);
			assertEquals(null, text("SELECT IPADDRESS FROM IPResources WHERE IPADDRESS = '127.0.0.1'"));

			try (FileInputStream in = new FileInputStream(NMAP)) {
				// md5Hex of the file contents gives the checksum the key store must hold for the
				// second scan to run nmap.
				storeChecksum(DigestUtils.md5Hex(in));
			}
			new RunNmap(input).scanSubnetWithNMap();
			// STATUS IS NOT NULL keeps the poll waiting until the scan has written the status, not
			// just the row.
			String status = waitFor("SELECT STATUS FROM IPResources WHERE IPADDRESS = '127.0.0.1' AND STATUS IS NOT NULL");
			assertEquals(String.valueOf(IPResourceUtil.UP), status);
			assertNotNull(text("SELECT ADDRINLONG FROM IPResources WHERE IPADDRESS = '127.0.0.1'"));
			// the network and broadcast addresses are not addresses of the subnet
			assertEquals(null, text("SELECT IPADDRESS FROM IPResources WHERE IPADDRESS = '127.0.0.3'"));

			// The SNMP sweep follows the scan, so its SYSLOCATION is polled for separately.
			String location = waitFor("SELECT s.SYSLOCATION FROM SNMPResources s JOIN IPResources i ON i.RESOURCEID = s.RESOURCEID WHERE i.IPADDRESS = '127.0.0.1'");
			assertEquals("testlab", location);
			String oid = text("SELECT s.SYSOID FROM SNMPResources s JOIN IPResources i ON i.RESOURCEID = s.RESOURCEID WHERE i.IPADDRESS = '127.0.0.1'");
			assertFalse(oid == null || oid.isEmpty());
		} finally {
			agent.stop();
		}
	}
}
