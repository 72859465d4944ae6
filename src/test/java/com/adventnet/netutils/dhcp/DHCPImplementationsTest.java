/*
 * Inserts a DHCP server of type 5, scanned by RestAPI, and its FortinetDHCP login row. It then
 * calls getDHCPCredentialDetails through a proxy request that supplies only the server address and
 * type parameters. Type 5 must return the stored username, timeout and retries as strings, plus
 * the scan-by value from DHCPServers. Type 1 for the same address returns an empty map. cleanUp
 * removes both rows by address.
 */
package com.adventnet.netutils.dhcp;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.junit.After;
import org.junit.Test;

import testsupport.TestDb;

/**
 * The DHCP credential dispatcher hands a server to the implementation of its type: a Fortinet firewall scanned
 * over its REST API answers with the stored login; a Microsoft server keeps none here.
 */
public class DHCPImplementationsTest {

	/**
	 * A loopback address used only as the key of the inserted rows; nothing is contacted.
	 */
	private static final String SERVER = "127.0.0.9";

	@After
	public void cleanUp() throws Exception {
		TestDb.sql("DELETE FROM DHCPServers WHERE ServerAddress = '" + SERVER + "'", "DELETE FROM FortinetDHCP WHERE IPADDRESS = '" + SERVER + "'");
	}

	private static LinkedHashMap details(String type) {
		final Map<String, String> params = new HashMap<String, String>();
		params.put("dhcpServerAddress", SERVER);
		params.put("dhcpServerType", type);
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(DHCPImplementationsTest.class.getClassLoader(), new Class[] {HttpServletRequest.class},
				(p, m, a) -> "getParameter".equals(m.getName()) ? params.get(a[0]) : null);
		return new DHCPImplementations().getDHCPCredentialDetails(request);
	}

	@Test
	public void credentialsComeFromTheImplementationOfTheServerType() throws Exception {
		TestDb.sql("INSERT INTO DHCPServers (ServerAddress, ServerType_Int, Scanby) VALUES ('" + SERVER + "', 5, 'RestAPI')",
				"INSERT INTO FortinetDHCP (IPADDRESS, USERNAME, PASSWORD, TIMEOUT, RETRIES) VALUES ('" + SERVER + "', 'fw-dhcp-user', 'x', 15, 3)");

		LinkedHashMap fortinet = details("5");
		assertEquals("fw-dhcp-user", fortinet.get("username"));
		assertEquals("15", fortinet.get("timeout"));
		assertEquals("3", fortinet.get("retries"));
		assertEquals("RestAPI", fortinet.get("scan-by"));

		// Same address but request type 1 gives an empty map, so the implementation is chosen by
		// the request's type parameter, not the stored ServerType_Int.
		assertEquals(0, details("1").size());
	}
}
