/*
 * Tests that adding a router through PerformRouterTask scans its ARP table and stores the MACs,
 * over SNMPv2c and again over SNMPv3. The expected pair comes from this machine's /proc/net/arp,
 * which the local snmpd serves as its ARP table. The test clears leftovers and creates a
 * credential. It calls addNewRouter with proxy request and session objects, checks the
 * RouterDetails row, and waits for the stored MAC. It then removes the address and repeats the ARP
 * read with v3 parameters. The finally block removes the router, credential and address and stops
 * the agent.
 */
package com.adventnet.netutils.fw.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.snmp.LocalSnmpd;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.List;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import org.junit.Test;

/**
 * A router added with an SNMP credential is scanned at once: the ARP table of the agent (snmpd on
 * 127.0.0.1 serves this machine's ARP cache as ipNetToMediaTable) becomes the MAC of the stored
 * addresses; the same over SNMPv3.
 */
public class PerformRouterTaskTest {

	/** IP and MAC (upper case, colons) of the first complete entry of the machine's ARP cache. */
	private static String[] arpEntry() throws Exception {
		// Skips the header line. Fields are IP, hardware type, flags and hardware address. Flags
		// 0x2 marks a complete entry, and the regex keeps only dotted IPv4 addresses. Returns null
		// when no entry qualifies.
		List<String> lines = Files.readAllLines(Paths.get("/proc/net/arp"));
		for (String line : lines.subList(1, lines.size())) {
			String[] f = line.trim().split("\\s+");
			if (f.length >= 4 && "0x2".equals(f[2]) && f[0].matches("[0-9.]+")) {
				return new String[] {f[0], f[3].toUpperCase()};
			}
		}
		return null;
	}

	/**
	 * Returns null while no row exists for the address, which waitForMac relies on.
	 */
	private static String storedMac(Statement st, String ip) throws Exception {
		try (ResultSet rs = st.executeQuery("SELECT MACADDRESS FROM IPResources WHERE IPADDRESS = '" + ip + "'")) {
			return rs.next() ? rs.getString(1) : null;
		}
	}

	/** Removes the stored address and its resource row. */
	private static void removeAddress(Statement st, String ip) throws Exception {
		// Resource rows are deleted first, located through the IPResources rows. Reversing the
		// order would leave the subquery with nothing to find.
		st.execute("DELETE FROM OpUtilsResources WHERE RESOURCEID IN (SELECT RESOURCEID FROM IPResources WHERE IPADDRESS = '" + ip + "')");
		st.execute("DELETE FROM IPResources WHERE IPADDRESS = '" + ip + "'");
	}

	/**
	 * Polls up to 40 times, 250 ms apart, so about ten seconds, because the test does not assume
	 * the MAC is stored when the call returns. On timeout it returns null and the following
	 * assertEquals fails.
	 */
	private static String waitForMac(Statement st, String ip) throws Exception {
		String mac = null;
		for (int i = 0; i < 40 && mac == null; i++) {
			Thread.sleep(250);
			mac = storedMac(st, ip);
		}
		return mac;
	}

	@Test
	public void addedRouterIsScannedForItsArpTable() throws Exception {
		String[] arp = arpEntry();
		// assumeTrue skips the test instead of failing it on a machine with no complete ARP entry.
		assumeTrue("this machine has no ARP entry", arp != null);
		LocalSnmpd agent = LocalSnmpd.start();
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			// Clears rows left by an interrupted run before the fixed names are inserted again.
			st.execute("DELETE FROM CredentialManager WHERE CREDENTIALNAME = 'prt-test-cred'");
			st.execute("DELETE FROM RouterDetails WHERE ROUTERNAME = '127.0.0.1'");
			removeAddress(st, arp[0]);
			st.execute("INSERT INTO CredentialManager (CREDENTIALNAME) VALUES ('prt-test-cred')");
			// The insert-select copies the credential id generated for the name and points the
			// credential at the agent's port.
			st.execute("INSERT INTO SnmpCredentialDetails (CREDENTIALID, READCOMMUNITY, PORT, TIMEOUT, RETRIES) SELECT CREDENTIALID, 'public', "
					+ agent.port + ", 2, 0 FROM CredentialManager WHERE CREDENTIALNAME = 'prt-test-cred'");
			long credentialId;
			try (ResultSet rs = st.executeQuery("SELECT CREDENTIALID FROM CredentialManager WHERE CREDENTIALNAME = 'prt-test-cred'")) {
				rs.next();
				credentialId = rs.getLong(1);
			}
			// The session answers getAttribute("userName") with "admin" and returns null for every
			// other call. That answer is the OWNER checked below.
			HttpSession session = (HttpSession) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {HttpSession.class},
					(p, m, a) -> "getAttribute".equals(m.getName()) && "userName".equals(a[0]) ? "admin" : null);
			// The request answers only getSession, the CredentialId attribute and the DisplayName
			// parameter. The first and last come back as OWNER and DISPLAY_NAME in RouterDetails.
			HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {HttpServletRequest.class},
					(p, m, a) -> "getSession".equals(m.getName()) ? session
							: "getAttribute".equals(m.getName()) && "CredentialId".equals(a[0]) ? Long.valueOf(credentialId)
							: "getParameter".equals(m.getName()) && "DisplayName".equals(a[0]) ? "edge router" : null);

			PerformRouterTask.addNewRouter("127.0.0.1", "public", 0, 2, null, request);

			try (ResultSet rs = st.executeQuery("SELECT STATUS, DISPLAY_NAME, OWNER FROM RouterDetails WHERE ROUTERNAME = '127.0.0.1'")) {
				assertTrue(rs.next());
				assertEquals(1, rs.getInt(1));
				assertEquals("edge router", rs.getString(2));
				assertEquals("admin", rs.getString(3));
			}
			assertEquals(arp[1], waitForMac(st, arp[0]));

			// the same ARP table read with SNMPv3 (authPriv user of the agent)
			removeAddress(st, arp[0]);
			// Parameters for the agent's v3 user: username, SHA authentication, AES privacy, their
			// passwords and securityLevel "3".
			Hashtable v3 = new Hashtable();
			v3.put("switchIP", "127.0.0.1");
			v3.put("username", "shaaes");
			v3.put("authProtocol", "SHA");
			v3.put("authPassword", "authpass123");
			v3.put("privProtocol", "AES");
			v3.put("privPassword", "privpass123");
			v3.put("securityLevel", "3");
			// Called directly with the agent's port and the same 0 and 2 as the v2 call, so only
			// the credentials differ.
			PerformRouterTask.getARPSNMPV3AndUpdateMAC(agent.port, 0, 2, v3);
			assertEquals(arp[1], waitForMac(st, arp[0]));
		} finally {
			// Uses a fresh connection. arp is non-null here because assumeTrue runs before the
			// try.
			try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
				st.execute("DELETE FROM RouterDetails WHERE ROUTERNAME = '127.0.0.1'");
				st.execute("DELETE FROM CredentialManager WHERE CREDENTIALNAME = 'prt-test-cred'");
				removeAddress(st, arp[0]);
			}
			agent.stop();
		}
	}
}
