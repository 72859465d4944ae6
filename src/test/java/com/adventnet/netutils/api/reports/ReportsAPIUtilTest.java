package com.adventnet.netutils.api.reports;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.SelectQuery;

public class ReportsAPIUtilTest
{
	private static HttpServletRequest request(final Map<String, String> params)
	{
		return (HttpServletRequest) Proxy.newProxyInstance(ReportsAPIUtilTest.class.getClassLoader(), new Class[] {HttpServletRequest.class},
				(proxy, method, args) -> method.getName().equals("getParameter") ? params.get(args[0])
						: method.getName().equals("getParameterValues") && params.containsKey(args[0]) ? new String[] {params.get(args[0])} : null);
	}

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
		params.put("severity", "used,available");
		String sql = where(new ReportsAPIUtil().getSwitchPortByStatusSelectQuery(request(params)));
		assertTrue(sql, sql.contains("AVAILABILITY"));
	}
}
