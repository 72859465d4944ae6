/*
 * Checks ReportsAPIUtil in two ways. The select-query builders are turned into SQL and only the
 * WHERE clause is searched for the columns that must be filtered. generateReport is run by
 * exporting IP views of one subnet as CSV for a user placed in the API cache and in
 * APIThreadLocal. The request() proxy answers both getParameter and getParameterValues from one
 * map, so a single value also serves as a one-element list.
 */
package com.adventnet.netutils.api.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.me.opmanager.server.cache.ITOMCacheUtil;
import com.adventnet.me.opmanager.server.util.APIThreadLocal;
import com.adventnet.me.opmanager.server.util.OpManagerAPICache;
import com.adventnet.netutils.fw.i18n.I18nUtil;

import testsupport.TestDb;

public class ReportsAPIUtilTest
{
	/**
	 * getParameterValues returns a one-element array only for keys in the map and null otherwise;
	 * every other request method returns null.
	 */
	private static HttpServletRequest request(final Map<String, String> params)
	{
		return (HttpServletRequest) Proxy.newProxyInstance(ReportsAPIUtilTest.class.getClassLoader(), new Class[] {HttpServletRequest.class},
				(proxy, method, args) -> method.getName().equals("getParameter") ? params.get(args[0])
						: method.getName().equals("getParameterValues") && params.containsKey(args[0]) ? new String[] {params.get(args[0])} : null);
	}

	/**
	 * Uppercases the generated SQL and keeps the part from the first WHERE up to any ORDER BY, so
	 * column names in the select list cannot satisfy the checks; with no WHERE, indexOf gives -1
	 * and substring throws.
	 */
	private static String where(SelectQuery query) throws Exception
	{
		String sql = RelationalAPI.getInstance().getSelectSQL(query).toUpperCase();
		String where = sql.substring(sql.indexOf(" WHERE "));
		return where.contains(" ORDER BY ") ? where.substring(0, where.indexOf(" ORDER BY ")) : where;
	}

	@Test
	public void disabledPortsReportFiltersAdminStatusAndOnlyANamedSwitch() throws Exception
	{
		Map<String, String> params = new HashMap<String, String>();
		params.put("switchName", "all");
		String all = where(new ReportsAPIUtil().getAdministrativelyDisabledPortsSelectQuery(request(params)));
		assertTrue(all, all.contains("ADMINSTATUS"));
		assertFalse(all, all.contains("SWITCHNAME"));

		params.put("switchName", "core-sw1");
		String one = where(new ReportsAPIUtil().getAdministrativelyDisabledPortsSelectQuery(request(params)));
		assertTrue(one, one.contains("ADMINSTATUS") && one.contains("SWITCHNAME"));
	}

	@Test
	public void switchUsageReportKeepsTheSwitchNameWithASubFilter() throws Exception
	{
		Map<String, String> params = new HashMap<String, String>();
		params.put("switchName", "core-sw1");
		params.put("subfilter", "byVendor");
		params.put("byVendor", "Cisco");
		String sql = where(new ReportsAPIUtil().getSwitchesByUsageSelectQuery(request(params)));
		assertTrue(sql, sql.contains("SWITCHNAME") && sql.contains("TYPE"));
	}

	@Test
	public void portStatusReportMapsSeverityNamesToAvailabilityValues() throws Exception
	{
		Map<String, String> params = new HashMap<String, String>();
		// Both severity names travel as one comma-separated value, handed over as a one-element
		// array by getParameterValues.
		params.put("severity", "used,available");
		String sql = where(new ReportsAPIUtil().getSwitchPortByStatusSelectQuery(request(params)));
		assertTrue(sql, sql.contains("AVAILABILITY"));
	}

	/** The CSV lines of an IP view export of the subnet 10.249.0.0, asked for by the signed-in admin. */
	private static String[] ipView(String reportName) throws Exception
	{
		// The user is stored in the API cache under the key later passed as apiKey, and its
		// properties go on APIThreadLocal; the finally block removes only the thread-local entry.
		OpManagerAPICache user = new OpManagerAPICache();
		user.setLoginId(1);
		user.setUserName("admin");
		ITOMCacheUtil.getInstance().put("apicache", "report-test-key", user);
		APIThreadLocal.set(user.getProperties());
		try
		{
			Map<String, String> params = new HashMap<String, String>();
			params.put("apiKey", "report-test-key");
			params.put("reportName", reportName);
			params.put("viewAs", "CSV");
			params.put("subnetAddress", "10.249.0.0");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			new ReportsAPIUtil().generateReport(request(params), null, out, reportName);
			// Trimming drops the trailing line end before splitting; element 0 is the header.
			return out.toString("UTF-8").trim().split("\\r?\\n");
		}
		finally
		{
			APIThreadLocal.remove();
		}
	}

	@Test
	public void reservedStaticIPViewRowsKeepTheDnsNameColumn() throws Exception
	{
		String netId = TestDb.rows("INSERT INTO SubNetwork (NETWORKADDRESS) VALUES ('10.249.0.0') RETURNING NETID").get(0);
		try
		{
			TestDb.sql("INSERT INTO IPResources (RESOURCEID, NETID, IPADDRESS, ADDRINLONG, DNSNAME, STATUS, RESERVED) VALUES (924900005, " + netId
					+ ", '10.249.0.5', 184090629, 'static-host', 1, 1)");
			String[] lines = ipView("ReservedStaticIPAddress_IPView");
			assertEquals(String.join("\n", lines), 2, lines.length);
			assertEquals(lines[1], lines[0].split(",").length, lines[1].split(",").length);
			// The row must start with the IP address and the DNS name and have as many
			// comma-separated fields as the header.
			assertTrue(lines[1], lines[1].startsWith("10.249.0.5,static-host,"));
		}
		finally
		{
			TestDb.sql("DELETE FROM SubNetwork WHERE NETID = " + netId);
		}
	}

	@Test
	public void ipViewTitlesTheLocationColumnAsLocation() throws Exception
	{
		String header = ipView("UnusedIPAddress_IPView")[0];
		// The expected last header is the localized opu.views.SYS_LOCATION message, so the check
		// follows the active locale.
		assertTrue(header, header.endsWith("," + I18nUtil.getMsg("opu.views.SYS_LOCATION")));
	}
}
