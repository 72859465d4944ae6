/*
 * Writes a dhcpd.conf and a dhcpd.leases into the per-server directory under server.dir that
 * LinuxDHCPUtils reads from. The tests then check the scopes, ranges, DNS, lease time,
 * reservations and leases parsed from these files. The directory name comes from the server
 * address as a long, so the second address gets its own directory for the lease-renewal case. The
 * main server's files are written once before all tests and removed after them.
 */
package com.adventnet.netutils.dhcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adventnet.netutils.fw.util.NetUtilities;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.TimeZone;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The local copies of an ISC server's dhcpd.conf and dhcpd.leases become scopes, reservations and leases.
 */
public class LinuxDHCPUtilsTest {

	private static final String SERVER = "127.0.0.1";
	private static final String RENEWING = "127.0.0.2";
	private static File dir;

	/**
	 * Builds the path the parser reads: conf/OpUtils/dhcp/dhcpLinux_ followed by the server's
	 * address as a long, under server.dir.
	 */
	private static File dirOf(String server) {
		return new File(System.getProperty("server.dir"), "conf/OpUtils/dhcp/dhcpLinux_" + NetUtilities.getAddrLong(server));
	}

	@BeforeClass
	public static void copies() throws Exception {
		// Only when no server.dir was given does a fresh temporary home get used; an existing one
		// is reused.
		if (System.getProperty("server.dir") == null) {
			System.setProperty("server.dir", Files.createTempDirectory("opu_home").toString());
		}
		dir = dirOf(SERVER);
		dir.mkdirs();
		// Two subnets: a /24 with a range, DNS, lease time and one fixed host, and a /30 with no
		// statements at all, which exercises the default range.
		Files.write(new File(dir, "dhcpd.conf").toPath(), ("# lab\n"
				+ "option domain-name \"lab.local\";\n"
				+ "subnet 192.168.50.0 netmask 255.255.255.0 {\n"
				+ "  range 192.168.50.100 192.168.50.150;\n"
				+ "  option domain-name-servers 192.168.50.2;\n"
				+ "  default-lease-time 600;\n"
				+ "  host printer {\n"
				+ "    hardware ethernet 00:11:22:33:44:55;\n"
				+ "    fixed-address 192.168.50.10;\n"
				+ "  }\n"
				+ "}\n"
				+ "subnet 10.9.0.0 netmask 255.255.255.252 {\n"
				+ "}\n").getBytes("UTF-8"));
		// One lease, inside the first subnet's range, with start and end times, a MAC and a quoted
		// client name.
		Files.write(new File(dir, "dhcpd.leases").toPath(), ("lease 192.168.50.101 {\n"
				+ "  starts 4 2026/12/17 10:00:00;\n"
				+ "  ends 4 2026/12/17 10:10:00;\n"
				+ "  hardware ethernet 00:aa:bb:cc:dd:01;\n"
				+ "  client-hostname \"pc101\";\n"
				+ "}\n").getBytes("UTF-8"));
	}

	@AfterClass
	public static void cleanUp() throws Exception {
		FileUtils.deleteDirectory(dir);
	}

	@Test
	public void scopesHaveRangesDnsAndLeaseTime() {
		List<Properties> scopes = new LinuxDHCPUtils().getISCdhcpScopeList(SERVER);
		assertEquals(2, scopes.size());
		Properties lab = scopes.get(0);
		assertEquals("192.168.50.0", lab.get("Scope_Address"));
		assertEquals("255.255.255.0", lab.get("Subnet_Mask"));
		assertEquals("600", lab.get("Lease_Duration"));
		assertEquals("192.168.50.2", ((Properties) lab.get("DNS_Info")).get("primary_DNS"));
		Properties range = ((List<Properties>) lab.get("Range_List")).get(0);
		assertEquals("192.168.50.100", range.get("Range_Start_Address"));
		assertEquals("192.168.50.150", range.get("Range_End_Address"));
		Properties whole = ((List<Properties>) scopes.get(1).get("Range_List")).get(0);
		assertEquals("10.9.0.1", whole.get("Range_Start_Address"));
		assertEquals("10.9.0.2", whole.get("Range_End_Address"));
	}

	@Test
	public void reservationsAndLeasesAreRead() throws Exception {
		List<Properties> info = new LinuxDHCPUtils().scanDHCPScopeInfoFromLinux(SERVER);
		// Three entries: one per subnet in file order, then a last one holding the leases, which
		// is why the lease list is read from index 2.
		assertEquals(3, info.size());
		// The parser spells this key Rerservation_List, so it must be used exactly as written.
		Properties reserved = ((List<Properties>) info.get(0).get("Rerservation_List")).get(0);
		assertEquals("192.168.50.10", reserved.get("Reserved_ip_Address"));
		assertEquals("00:11:22:33:44:55", reserved.get("Reserved_Mac_Address"));
		List<Properties> leases = (List<Properties>) info.get(2).get("Leased_List");
		assertEquals(1, leases.size());
		Properties lease = leases.get(0);
		assertEquals("192.168.50.101", lease.get("Client_IP"));
		assertEquals("00:aa:bb:cc:dd:01", lease.get("Client_Mac"));
		assertTrue(String.valueOf(lease.get("Client_Name")).contains("pc101"));
		// The lease's ends time is read as UTC and reported as epoch milliseconds in a string, so
		// the expected value is computed the same way.
		SimpleDateFormat utc = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.ENGLISH);
		utc.setTimeZone(TimeZone.getTimeZone("UTC"));
		long ends = utc.parse("2026/12/17 10:10:00").getTime();
		assertEquals(String.valueOf(ends), lease.get("Lease_Expires"));
	}

	@Test
	public void theLatestBlockOfARenewedLeaseCountsAndALeaseThatNeverEndsIsKept() throws Exception {
		File leases = new File(dirOf(RENEWING), "dhcpd.leases");
		leases.getParentFile().mkdirs();
		try {
			Files.write(leases.toPath(), ("lease 10.9.0.5 {\n  ends 4 2026/12/17 10:10:00;\n  hardware ethernet 00:aa:bb:cc:dd:01;\n}\n"
					+ "lease 10.9.0.6 {\n  ends never;\n  hardware ethernet 00:aa:bb:cc:dd:06;\n}\n"
					+ "lease 10.9.0.5 {\n  ends 4 2026/12/17 11:10:00;\n  hardware ethernet 00:aa:bb:cc:dd:02;\n}\n").getBytes("UTF-8"));
			List<Properties> info = new LinuxDHCPUtils().scanDHCPScopeInfoFromLinux(RENEWING);
			List<Properties> leased = (List<Properties>) info.get(info.size() - 1).get("Leased_List");
			assertEquals(2, leased.size());
			assertEquals("10.9.0.6", leased.get(0).get("Client_IP"));
			assertEquals("00:aa:bb:cc:dd:02", leased.get(1).get("Client_Mac"));
		} finally {
			// Removes only this test's directory; the class-wide one is removed in cleanUp.
			FileUtils.deleteDirectory(leases.getParentFile());
		}
	}
}
