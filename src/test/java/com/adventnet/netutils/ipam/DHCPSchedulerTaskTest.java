package com.adventnet.netutils.ipam;

import static org.junit.Assert.assertEquals;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import testsupport.TestDb;

/**
 * The hourly DHCP rescan does nothing in the free edition (the licence stand-in grants none); the scan it runs
 * otherwise asks each stored server for its scopes (a Palo Alto firewall's XML API, here a local HTTP server
 * serving no scopes) and records the scan on the server.
 */
public class DHCPSchedulerTaskTest {

	private HttpServer server;

	private String address;

	@After
	public void cleanUp() throws Exception {
		System.clearProperty("netutils.paloalto.scheme");
		if (address != null) {
			TestDb.sql("DELETE FROM DHCPServers WHERE ServerAddress = '" + address + "'", "DELETE FROM PaloAltoFirewallDHCP WHERE IPADDRESS = '" + address + "'");
		}
		if (server != null) {
			server.stop(0);
		}
	}

	@Test
	public void freeEditionSkipsTheScanThatRecordsEachServer() throws Exception {
		final AtomicInteger requests = new AtomicInteger();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/api/", exchange -> {
			requests.incrementAndGet();
			byte[] bytes = "<response status=\"success\"><result></result></response>".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
		System.setProperty("netutils.paloalto.scheme", "http");
		address = "127.0.0.1:" + server.getAddress().getPort();
		TestDb.sql("INSERT INTO PaloAltoFirewallDHCP (IPADDRESS, USERNAME, APIKEY, TIMEOUT, RETRIES) VALUES ('" + address + "', 'admin', 'K1', 2, 0)",
				"INSERT INTO DHCPServers (ServerAddress, ServerType, ServerType_Int, Scanby, ScanStatus) VALUES ('" + address + "', 'Palo Alto', 2, 'RestAPI', 1)");

		new DHCPSchedulerTask().doTask();
		assertEquals(0, requests.get());
		assertEquals("[1|null]", TestDb.rows("SELECT ScanStatus, LastScanTime FROM DHCPServers WHERE ServerAddress = '" + address + "'").toString());

		new DHCPImplementation().scanAllDHCPServers();
		assertEquals(1, requests.get());
		assertEquals("[2|t]", TestDb.rows("SELECT ScanStatus, LastScanTime IS NOT NULL FROM DHCPServers WHERE ServerAddress = '" + address + "'").toString());
	}
}
