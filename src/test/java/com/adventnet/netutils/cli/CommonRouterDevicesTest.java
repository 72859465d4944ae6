package com.adventnet.netutils.cli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.adventnet.cli.CLIMessage;
import com.adventnet.ncm.devicemgmt.LocalTelnetDevice;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import org.junit.Test;

/**
 * A Cisco router reached over telnet (the local telnet device on 127.0.0.1): its ARP tables become the MAC-to-IP
 * list, its DHCP configuration the scopes with range, gateway, DNS, lease and exclusions, its bindings the leases
 * and reservations; a wrong password is reported as a failed login, a banner counting failed attempts is not.
 */
public class CommonRouterDevicesTest {

	/**
	 * Builds the raw credential table the CLI code reads: device type, login, the prompt suffix
	 * "#", CLI option 1 and the device's port.
	 */
	private static Hashtable credentials(LocalTelnetDevice device, String password) {
		Hashtable cred = new Hashtable();
		cred.put("deviceType", "cisco");
		cred.put("username", "admin");
		cred.put("password", password);
		cred.put("prompt", "#");
		cred.put("cliOption", Integer.valueOf(1));
		cred.put("port", Integer.valueOf(device.port));
		return cred;
	}

	@Test
	public void arpTablesOfARouterOverTelnet() throws Exception {
		try (LocalTelnetDevice device = new LocalTelnetDevice("crd-arp-router")) {
			device.replies.put("show arp", "Protocol  Address          Age (min)  Hardware Addr   Type   Interface\r\n"
					+ "Internet  10.10.1.1               -   0011.2233.4455  ARPA   GigabitEthernet0/0\r\n"
					+ "Internet  10.10.1.20             12   aabb.cc00.0120  ARPA   Vlan10");
			device.replies.put("show ip arp vrf all", "Internet  10.20.1.7               3   aabb.cc00.0207  ARPA   Vlan20");
			Hashtable arp = new Hashtable();
			// Both ARP commands must be sent, in this order, and the MACs from the two replies
			// merge into one table.
			new CommonRouterDevices().compareMacIP(arp, "127.0.0.1", credentials(device, "cisco"));
			assertEquals(Arrays.asList("show arp", "show ip arp vrf all"), device.commands);
			assertEquals(3, arp.size());
			assertEquals(Arrays.asList("10.10.1.1"), arp.get("00 11 22 33 44 55"));
			assertEquals(Arrays.asList("10.10.1.20"), arp.get("aa bb cc 00 01 20"));
			assertEquals(Arrays.asList("10.20.1.7"), arp.get("aa bb cc 00 02 07"));
		}
	}

	@Test
	public void dhcpScopesAndBindingsOfARouterOverTelnet() throws Exception {
		try (LocalTelnetDevice device = new LocalTelnetDevice("crd-dhcp-router")) {
			device.replies.put("show version", "Cisco IOS Software, C2900 Software, Version 15.1(4)M4");
			device.replies.put("show conf | section dhcp", "ip dhcp excluded-address 10.10.1.1 10.10.1.9\r\n"
					+ "ip dhcp pool LAN10\r\n network 10.10.1.0 255.255.255.0\r\n default-router 10.10.1.1\r\n"
					+ " dns-server 10.10.1.2 10.10.1.3\r\n lease 7\r\n!");
			device.replies.put("show ip dhcp binding", "IP address       Client-ID/              Lease expiration        Type\r\n"
					+ "10.10.1.50       0100.1122.3344.55       Infinite                Automatic\r\n"
					+ "10.10.1.60       0100.aabb.ccdd.ee       Infinite                Manual");
			CommonRouterDevices router = new CommonRouterDevices();

			// The first list element is a Properties holding the exclusions and the scopes.
			List scopes = router.getdhcpScopeList("127.0.0.1", credentials(device, "cisco"));
			Properties result = (Properties) scopes.get(0);
			Properties excluded = (Properties) ((List) result.get("Exclusion_List")).get(0);
			assertEquals("10.10.1.1", excluded.get("Exclusion_Start_address"));
			assertEquals("10.10.1.9", excluded.get("Exclusion_End_address"));
			List scopeList = (List) result.get("Scope_List");
			assertEquals(1, scopeList.size());
			Properties scope = (Properties) scopeList.get(0);
			assertEquals("LAN10", scope.get("Subnet_Name"));
			assertEquals("10.10.1.0", scope.get("Scope_Address"));
			assertEquals("255.255.255.0", scope.get("Subnet_Mask"));
			assertEquals("10.10.1.1", scope.get("Gateway_Address"));
			assertEquals("7", scope.get("Lease_Duration"));
			assertEquals("10.10.1.3", ((Properties) scope.get("DNS_Info")).get("secondary_DNS"));
			Properties range = (Properties) ((List) scope.get("Range_List")).get(0);
			// Only the presence of a range start is checked, not its value.
			assertNotNull(range.get("Range_Start_Address"));

			Properties leases = (Properties) router.getdhcpScopeInformation("127.0.0.1", credentials(device, "cisco")).get(0);
			List leased = (List) leases.get("Leased_List");
			List reserved = (List) leases.get("Rerservation_List");
			assertEquals(1, leased.size());
			assertEquals("10.10.1.50", ((Properties) leased.get(0)).get("Client_IP"));
			// Client-ID 0100.1122.3344.55 loses its leading 01 and is regrouped into
			// 00.11.22.33.44.55. An "Infinite" lease carries no expiry, and the Automatic row is
			// leased while the Manual row is reserved.
			assertEquals("00.11.22.33.44.55", ((Properties) leased.get(0)).get("Client_Mac"));
			assertNull(((Properties) leased.get(0)).get("Lease_Expires"));
			assertEquals(1, reserved.size());
			assertEquals("10.10.1.60", ((Properties) reserved.get(0)).get("Reserved_ip_Address"));
			new CLIUtil().closeSession("127.0.0.1");
		}
	}

	@Test
	public void cliSessionRunsCommandsAndRefusesAWrongPassword() throws Exception {
		try (LocalTelnetDevice device = new LocalTelnetDevice("crd-cli-router")) {
			CLIUtil util = new CLIUtil();
			Hashtable cred = credentials(device, "cisco");
			cred.put("HostName", "127.0.0.1");
			// getCLIResult logs in with this table and records the prompt it saw ("Router#") back
			// into it as exactPrompt.
			CLIMessage out = util.getCLIResult(cred, "show clock");
			assertTrue(out.getData(), out.getData().contains("ok: show clock"));
			assertEquals("Router#", cred.get("exactPrompt"));
			util.closeSession("127.0.0.1");

			Hashtable wrong = credentials(device, "wrong");
			// A short timeOut keeps the refused login from waiting long.
			wrong.put("timeOut", "2");
			// A bad password gives this message key, while a good login gives null, as the banner
			// test shows.
			assertEquals("opu.router.LOGIN_FAILED_PASSWORD_INCORRECT", util.checkValidCliDevice("127.0.0.1", wrong));
			assertNull(wrong.get("exactPrompt"));
		}
	}

	@Test
	public void aLoginBannerCountingFailedAttemptsIsNoFailedLogin() throws Exception {
		// Port 0 picks a free port, and a backlog of 1 is enough for the single connection.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			Thread t = new Thread(() -> {
				try (Socket s = server.accept()) {
					LocalTelnetDevice.write(s.getOutputStream(), "Username: ");
					LocalTelnetDevice.line(s.getInputStream());
					LocalTelnetDevice.write(s.getOutputStream(), "Password: ");
					LocalTelnetDevice.line(s.getInputStream());
					// The banner mentions failed attempts, yet it is followed by a prompt and must
					// count as a successful login.
					LocalTelnetDevice.write(s.getOutputStream(), "\r\nNumber of failed attempts since last successful login: 0\r\nRouter#");
					// Reads and discards input until the client closes the connection, which keeps
					// the session open meanwhile.
					while (LocalTelnetDevice.line(s.getInputStream()) != null) {
					}
				} catch (Exception e) {
					// the session is over
				}
			});
			// As a daemon, a thread still blocked in accept or read cannot keep the JVM alive
			// after the test.
			t.setDaemon(true);
			t.start();
			Hashtable cred = new Hashtable();
			cred.put("deviceType", "cisco");
			cred.put("username", "admin");
			cred.put("password", "cisco");
			cred.put("prompt", "#");
			cred.put("cliOption", Integer.valueOf(1));
			cred.put("port", Integer.valueOf(server.getLocalPort()));
			CLIUtil util = new CLIUtil();
			assertNull(util.checkValidCliDevice("127.0.0.1", cred));
			assertEquals("Router#", cred.get("exactPrompt"));
			util.closeSession("127.0.0.1");
		}
	}

	@Test
	public void vrfExclusionsAndAfternoonLeasesOfACiscoRouter() throws Exception {
		try (LocalTelnetDevice device = new LocalTelnetDevice("crd-vrf-router")) {
			device.replies.put("show version", "Cisco IOS Software, C2900 Software, Version 15.1(4)M4");
			device.replies.put("show conf | section dhcp", "ip dhcp excluded-address vrf BRANCH 10.20.1.1 10.20.1.9");
			device.replies.put("show ip dhcp binding", "IP address       Client-ID/              Lease expiration        Type\r\n"
					+ "10.20.1.51       0100.1122.3344.66       Infinite\r\n"
					+ "10.20.1.50       0100.1122.3344.55       Mar 02 2027 08:49 PM    Automatic");
			CommonRouterDevices router = new CommonRouterDevices();

			Properties scopes = (Properties) router.getdhcpScopeList("127.0.0.1", credentials(device, "cisco")).get(0);
			Properties excluded = (Properties) ((List) scopes.get("Exclusion_List")).get(0);
			assertEquals("10.20.1.1", excluded.get("Exclusion_Start_address"));
			assertEquals("10.20.1.9", excluded.get("Exclusion_End_address"));

			Properties leases = (Properties) router.getdhcpScopeInformation("127.0.0.1", credentials(device, "cisco")).get(0);
			Properties leased = (Properties) ((List) leases.get("Leased_List")).get(0);
			assertEquals("10.20.1.50", leased.get("Client_IP"));
			// The PM expiry is expected as its 24-hour time, 20:49, in milliseconds as a string.
			// It is parsed in the JVM's default time zone, like this expected value.
			long expires = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH).parse("2027-03-02 20:49").getTime();
			assertEquals(String.valueOf(expires), leased.get("Lease_Expires"));
			new CLIUtil().closeSession("127.0.0.1");
		}
	}

	@Test
	public void aCachedSessionGivesItsPromptToANewCredentialTable() throws Exception {
		try (LocalTelnetDevice device = new LocalTelnetDevice("crd-cached-router")) {
			CLIUtil util = new CLIUtil();
			Hashtable first = credentials(device, "cisco");
			first.put("HostName", "127.0.0.1");
			Hashtable second = credentials(device, "cisco");
			second.put("HostName", "127.0.0.1");
			try {
				// The first table opens and caches the host's session. The second table then takes
				// that session and receives its exactPrompt from it.
				util.getCLISession(first);
				util.getCLIResult(second, "show clock");
				assertEquals("Router#", second.get("exactPrompt"));
			} finally {
				util.closeSession("127.0.0.1");
			}
		}
	}

	@Test
	public void dhcpScopesOfAPaloAltoFirewallWithAndWithoutAMode() throws Exception {
		try (LocalTelnetDevice device = new LocalTelnetDevice("crd-paloalto-firewall")) {
			// Interface ethernet1/2 has "mode auto" and a bracketed pool with one range and one
			// single address. Interface ethernet1/3 has no mode and a CIDR pool.
			device.replies.put("show config saved running-config.xml", "dhcp {\r\n  interface {\r\n"
					+ "    ethernet1/2 {\r\n      server {\r\n        option {\r\n          gateway 10.1.2.1;\r\n          subnet-mask 255.255.255.0;\r\n        }\r\n"
					+ "        ip-pool [ 10.1.2.10-10.1.2.50 10.1.2.60 ];\r\n        mode auto;\r\n      }\r\n    }\r\n"
					+ "    ethernet1/3 {\r\n      server {\r\n        option {\r\n          gateway 10.1.3.1;\r\n          subnet-mask 255.255.255.0;\r\n        }\r\n"
					+ "        ip-pool 10.1.3.0/24;\r\n      }\r\n    }\r\n  }\r\n}");
			Hashtable cred = credentials(device, "cisco");
			// Only the device type changes; the login and port stay the same.
			cred.put("deviceType", "paloalto");

			List scopes = new CommonRouterDevices().getdhcpScopeList("127.0.0.1", cred);
			new CLIUtil().closeSession("127.0.0.1");
			assertEquals(2, scopes.size());
			Properties withMode = (Properties) scopes.get(0);
			// "mode auto" is reported as an enabled subnet.
			assertEquals("enabled", withMode.get("Subnet_State"));
			Properties single = (Properties) ((List) withMode.get("Range_List")).get(1);
			assertEquals("10.1.2.60", single.get("Range_End_Address"));
			assertEquals("10.1.3.0", ((Properties) scopes.get(1)).get("Scope_Address"));
		}
	}
}
