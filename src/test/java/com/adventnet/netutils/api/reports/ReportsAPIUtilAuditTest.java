/*
 * Writes audit rows for two tools, then calls getOpUtilsAuditFilter with only the tool set,
 * expecting that tool's distinct user names. It calls it again with queryFor=source, expecting the
 * tool's distinct source objects. The keys come back sorted and appear once each, even for a user
 * and an object recorded on two rows. The other tool's user never shows up.
 */
package com.adventnet.netutils.api.reports;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import org.junit.After;
import org.junit.Test;

import com.adventnet.me.opmanager.server.util.APIThreadLocal;

import testsupport.TestDb;

/**
 * The audit trail filter of the tools: the users, or the changed objects, recorded for the chosen tool.
 */
public class ReportsAPIUtilAuditTest
{
	@After
	public void cleanUp() throws Exception
	{
		APIThreadLocal.remove();
		TestDb.sql("DELETE FROM Audit WHERE SOURCE_OBJECT LIKE 'audit-test-%'");
	}

	@Test
	public void auditFilterListsTheUsersAndObjectsOfOneTool() throws Exception
	{
		// Every IP_ADDRESS_MANAGER row is deleted first, because the filter reads all rows of the
		// tool and older rows would add keys.
		TestDb.sql("DELETE FROM Audit WHERE TOOL_ID = 'IP_ADDRESS_MANAGER'",
				"INSERT INTO Audit (TOOL_ID, ACTION, SOURCE_OBJECT, DESCRIPTION, USERNAME, TIME) VALUES ('IP_ADDRESS_MANAGER', 1, 'audit-test-b', 'b', 'bob-audit', 1000)",
				"INSERT INTO Audit (TOOL_ID, ACTION, SOURCE_OBJECT, DESCRIPTION, USERNAME, TIME) VALUES ('IP_ADDRESS_MANAGER', 2, 'audit-test-a', 'a', 'alice-audit', 2000)",
				"INSERT INTO Audit (TOOL_ID, ACTION, SOURCE_OBJECT, DESCRIPTION, USERNAME, TIME) VALUES ('IP_ADDRESS_MANAGER', 3, 'audit-test-a', 'a', 'alice-audit', 2500)",
				"INSERT INTO Audit (TOOL_ID, ACTION, SOURCE_OBJECT, DESCRIPTION, USERNAME, TIME) VALUES ('SWITCH_PORT_MAPPER', 1, 'audit-test-c', 'c', 'carol-audit', 3000)");
		final Map<String, String> params = new HashMap<String, String>();
		params.put("tool", "IP_ADDRESS_MANAGER");
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {HttpServletRequest.class},
				(p, m, a) -> "getParameter".equals(m.getName()) ? params.get(a[0]) : null);
		Properties user = new Properties();
		user.setProperty("USERNAME", "admin");
		APIThreadLocal.set(user);

		assertEquals("[alice-audit, bob-audit]", new ReportsAPIUtil().getOpUtilsAuditFilter(request).keySet().toString());
		// The request proxy reads this same map, so adding queryFor switches the same request to
		// listing source objects.
		params.put("queryFor", "source");
		assertEquals("[audit-test-a, audit-test-b]", new ReportsAPIUtil().getOpUtilsAuditFilter(request).keySet().toString());
	}
}
