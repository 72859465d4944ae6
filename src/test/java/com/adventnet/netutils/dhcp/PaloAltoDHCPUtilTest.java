/*
 * Runs PaloAltoDHCPUtil against an HTTP server on a free local port that answers the XML API calls
 * with canned replies. These cover a key request, the DHCP configuration of one interface (two
 * pools, a reservation and DNS) and its lease list. The test logs in first with a wrong and then
 * with the right password, then reads the scopes and a scan using the key it got.
 * PaloAltoImplementationTest reuses the firewall helper, passing suppliers whose output it changes
 * between scans.
 */
package com.adventnet.netutils.dhcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.function.Supplier;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class PaloAltoDHCPUtilTest {

	/**
	 * One enabled DHCP interface: pools .20–.60 and .80–.99, a lease timeout of 1440, a gateway, a
	 * /24 mask, a primary DNS and a reservation of .25.
	 */
	private static final String CONFIG = "<response status=\"success\"><result><interface>"
			+ "<entry name=\"ethernet1/2\"><server><mode>enabled</mode><ip-pool><member>192.168.10.20-192.168.10.60</member><member>192.168.10.80-192.168.10.99</member></ip-pool>"
			+ "<option><lease><timeout>1440</timeout></lease><gateway>192.168.10.1</gateway><subnet-mask>255.255.255.0</subnet-mask>"
			+ "<dns><primary>192.168.10.2</primary></dns></option><reserved><entry name=\"192.168.10.25\"><mac>00:11:22:33:44:55</mac></entry></reserved></server></entry>"
			+ "</interface></result></response>";
	private static final String LEASES = "<response status=\"success\"><result><interface name=\"ethernet1/2\">"
			+ "<entry><ip>192.168.10.21</ip><mac>00:aa:bb:cc:dd:ee</mac><hostname>pc21</hostname><state>committed</state><leasetime>Mon Dec 14 10:03:52 2026</leasetime></entry>"
			+ "</interface></result></response>";

	/**
	 * A local stand-in of the firewall's XML API: the login admin/secret gets the key K1, which then reads the
	 * DHCP configuration and the leases (both asked anew on each request).
	 */
	static HttpServer firewall(Supplier<String> config, Supplier<String> leases) throws Exception {
		// Port 0 lets the system pick a free port; callers read it back through getAddress.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/api/", exchange -> {
			String query = exchange.getRequestURI().getQuery();
			String body;
			// Key generation is checked first, so it needs no key; only password=secret succeeds,
			// and any other password gets an error status with a message.
			if (query.startsWith("type=keygen")) {
				body = query.contains("password=secret") ? "<response status=\"success\"><result><key>K1</key></result></response>"
						: "<response status=\"error\"><result><msg>Invalid credentials.</msg></result></response>";
			} else if (!query.contains("key=K1")) {
				body = "<response status=\"error\"><result><msg>Invalid key</msg></result></response>";
			} else {
				body = query.startsWith("type=config") ? config.get() : leases.get();
			}
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
		return server;
	}

	@Test
	public void firewallScopesAndLeasesComeFromTheXmlApiAndAWrongLoginIsRefused() throws Exception {
		HttpServer server = firewall(() -> CONFIG, () -> LEASES);
		// Makes the utility use plain HTTP to reach the local server; the property is cleared in
		// finally so other tests see the default.
		System.setProperty("netutils.paloalto.scheme", "http");
		// Here the port travels inside the address string, as host:port.
		String firewall = "127.0.0.1:" + server.getAddress().getPort();
		try {
			PaloAltoDHCPUtil util = new PaloAltoDHCPUtil();
			util.setTimeoutandRetries(2, 0);
			// A refused login yields no key, and the message from the error reply is kept for
			// getErrorMsg.
			assertNull(util.generateAPIkey(firewall, "admin", "wrong"));
			assertEquals("Invalid credentials.", util.getErrorMsg());
			String key = util.generateAPIkey(firewall, "admin", "secret");
			assertEquals("K1", key);

			List scopes = util.getPaloAltodhcpScopeList(firewall, key);
			assertEquals(1, scopes.size());
			Properties scope = (Properties) scopes.get(0);
			assertEquals("192.168.10.0", scope.get("Scope_Address"));
			assertEquals("ethernet1/2", scope.get("Subnet_Name"));
			assertEquals("1440", scope.get("Lease_Duration"));
			assertEquals(2, ((List) scope.get("Range_List")).size());
			assertEquals("192.168.10.2", ((Properties) scope.get("DNS_Info")).getProperty("primary_DNS"));

			List scan = util.scanDHCPScopefromPaloAlto(firewall, key);
			// The scan returns maps keyed by interface name, each holding that interface's leases
			// and reservations.
			Properties iface = ((HashMap<String, Properties>) scan.get(0)).get("ethernet1/2");
			assertNotNull(iface);
			Properties lease = (Properties) ((List) iface.get("Leased_List")).get(0);
			assertEquals("192.168.10.21", lease.get("Client_IP"));
			assertNotNull(lease.get("Lease_Expires"));
			assertEquals("192.168.10.25", ((Properties) ((List) iface.get("Rerservation_List")).get(0)).get("Reserved_ip_Address"));
		} finally {
			System.clearProperty("netutils.paloalto.scheme");
			server.stop(0);
		}
	}
}
