/*
 * Builds a DHCP server, a scope and address rows, using RETURNING to link their ids. It then
 * exercises getDHCPIPAddresses filtered to leased addresses, and generateInstantReport writing the
 * scope report as CSV into a byte stream. Request parameters come from a map read by a proxy that
 * returns null for everything but getParameter. cleanUp deletes the server by its id after each
 * test.
 */
package com.adventnet.netutils.api.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.junit.After;
import org.junit.Test;

import testsupport.TestDb;

/**
 * The DHCP address report: the leased addresses of the chosen DHCP server, with their client and scope.
 */
public class ReportsAPIUtilDHCPTest
{
	private static final long START = 184025088L; // 10.248.0.0

	/**
	 * Set once the server is inserted; null means there is nothing to delete.
	 */
	private String serverId;

	@After
	public void cleanUp() throws Exception
	{
		if (serverId != null)
		{
			TestDb.sql("DELETE FROM DHCPServers WHERE DHCPServerID = " + serverId);
		}
	}

	@Test
	public void leasedAddressesOfOneServer() throws Exception
	{
		serverId = TestDb.rows("INSERT INTO DHCPServers (ServerAddress) VALUES ('127.0.0.1') RETURNING DHCPServerID").get(0);
		String scopeId = TestDb.rows("INSERT INTO DHCPScopes (DHCPServerID, ScopeAddress, ScopeName, StartAddrInLong, EndAddrInLong, ScopeSize) VALUES ("
				+ serverId + ", '10.248.0.0', 'dhcp-report-scope', " + (START + 1) + ", " + (START + 3) + ", 3) RETURNING DHCPScopeID").get(0);
		// Of the three addresses, START+1 is reserved, START+2 is leased and START+3 is neither,
		// so only the middle one may pass the ISLEASED filter.
		TestDb.sql("INSERT INTO DHCPResources (DHCPScopeID, AddrInLong, ISLEASED, ISRESERVED, DHCPClientName) VALUES (" + scopeId + ", " + (START + 1) + ", false, true, 'reserved-host')",
				"INSERT INTO DHCPResources (DHCPScopeID, AddrInLong, ISLEASED, ISRESERVED, DHCPClientName) VALUES (" + scopeId + ", " + (START + 2) + ", true, false, 'leased-host')",
				"INSERT INTO DHCPResources (DHCPScopeID, AddrInLong, ISLEASED, ISRESERVED) VALUES (" + scopeId + ", " + (START + 3) + ", false, false)");
		final Map<String, String> params = new HashMap<String, String>();
		params.put("dhcpServerId", serverId);
		params.put("dhcpStatus", "ISLEASED");
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {HttpServletRequest.class},
				(p, m, a) -> "getParameter".equals(m.getName()) ? params.get(a[0]) : null);

		LinkedHashMap report = new ReportsAPIUtil().getDHCPIPAddresses(request);
		// Keys join the dotted address and the server id with an underscore, so the single key
		// must be the scope's second address, START+2.
		assertEquals(report.toString(), "[10.248.0.2_" + serverId + "]", report.keySet().toString());
		String row = report.values().iterator().next().toString();
		assertTrue(row, row.contains("leased-host"));
		assertTrue(row, row.contains("dhcp-report-scope"));
	}

	@Test
	public void scopeReportExportsARowPerScope() throws Exception
	{
		serverId = TestDb.rows("INSERT INTO DHCPServers (ServerAddress) VALUES ('127.0.0.1') RETURNING DHCPServerID").get(0);
		TestDb.sql("INSERT INTO DHCPScopes (DHCPServerID, ScopeAddress, ScopeName, ScopeSize, LeasedIPs, ReservedIPs, ScopeState) VALUES (" + serverId
				+ ", '10.248.0.0', 'scope-export', 4, 1, 1, 'Active')");
		final Map<String, String> params = new HashMap<String, String>();
		params.put("reportName", "DHCPScopeReport");
		params.put("viewAs", "CSV");
		params.put("dhcpServerAddress", serverId);
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {HttpServletRequest.class},
				(p, m, a) -> "getParameter".equals(m.getName()) ? params.get(a[0]) : null);
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		new ReportsAPIUtil().generateInstantReport(request, null, out, "DHCPScopeReport");
		// The output is trimmed and split on line ends with or without a carriage return; one
		// header line and one scope row are expected.
		String[] lines = out.toString("UTF-8").trim().split("\r?\n");
		assertEquals(out.toString("UTF-8"), 2, lines.length);
		// Equal comma counts show the row has a value for each header column, and the row must
		// start with scope address, name, size, leased and reserved counts.
		assertEquals(lines[1], lines[0].split(",").length, lines[1].split(",").length);
		assertTrue(lines[1], lines[1].startsWith("10.248.0.0,scope-export,4,1,1,"));
	}
}
