/*
 * Counts are taken before and after inserting four hosts, and only the differences are asserted,
 * so hosts already in the tables do not change the result. getInventorySummary returns a map whose
 * byOverall array holds Status/Count entries, and count() picks one status out of it. The static
 * getHostCount and getAlertsCount are checked directly. tearDown removes every host and alert row
 * in the test address range.
 */
package com.adventnet.netutils.api.nwm;

import static org.junit.Assert.assertEquals;

import com.adventnet.db.api.RelationalAPI;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.LinkedHashMap;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

/**
 * The network monitor's inventory summary counts the monitored hosts (NetworkMonitor) by up/down/not
 * scanned and by running/paused, and its alert counts are per host and severity (NetMonState).
 */
public class NWMAPIUtilTest
{
	private static final String[] HOSTS = {"127.0.9.1", "127.0.9.2", "127.0.9.3", "127.0.9.4"};

	@After
	public void tearDown() throws Exception
	{
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement())
		{
			st.execute("DELETE FROM NetMonState WHERE IPADDRESS LIKE '127.0.9.%'");
			st.execute("DELETE FROM NetworkMonitor WHERE IPADDRESS LIKE '127.0.9.%'");
		}
	}

	/**
	 * Returns the Count of the byOverall entry whose Status equals the given string, or 0 when no
	 * entry has it, as happens when no host has that status.
	 */
	private static long count(LinkedHashMap summary, String status) throws Exception
	{
		JSONArray overall = (JSONArray) summary.get("byOverall");
		for (int i = 0; i < overall.length(); i++)
		{
			JSONObject entry = overall.getJSONObject(i);
			if (status.equals(entry.getString("Status")))
			{
				return entry.getLong("Count");
			}
		}
		return 0;
	}

	@Test
	public void inventorySummaryCountsHostsByStatusAndAlertsBySeverity() throws Exception
	{
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {HttpServletRequest.class}, (p, m, a) -> null);
		NWMAPIUtil util = new NWMAPIUtil();
		LinkedHashMap before = util.getInventorySummary(request);
		long paused = NWMAPIUtil.getHostCount("downandpaused");

		// up and running, up and running, down and paused, not scanned yet
		Object[][] hosts = {{HOSTS[0], 5, 5}, {HOSTS[1], 5, 5}, {HOSTS[2], 1, 1}, {HOSTS[3], null, 5}};
		try (Connection c = RelationalAPI.getInstance().getConnection();
				PreparedStatement ps = c.prepareStatement("INSERT INTO NetworkMonitor (IPADDRESS, STATUS, SCHEDULE_STATUS) VALUES (?, ?, ?)");
				PreparedStatement alert = c.prepareStatement("INSERT INTO NetMonState (IPADDRESS, ALERT_ID, RESPONSE_TIME, THRESHOLD) VALUES (?, ?, -1, 1000)"))
		{
			for (Object[] host : hosts)
			{
				for (int i = 0; i < host.length; i++)
				{
					// Index 0 is the address, bound as VARCHAR; the status and schedule status are
					// bound as INTEGER, which lets the last host's null status be set with a type.
					ps.setObject(i + 1, host[i], i == 0 ? java.sql.Types.VARCHAR : java.sql.Types.INTEGER);
				}
				ps.executeUpdate();
			}
			// Three alerts, all on the down and paused host: two of severity 1 and one of severity
			// 2, matching the critical count 2 and warning count 1 asserted below.
			for (int severity : new int[] {1, 1, 2})
			{
				alert.setString(1, HOSTS[2]);
				alert.setInt(2, severity);
				alert.executeUpdate();
			}
		}

		LinkedHashMap after = util.getInventorySummary(request);
		assertEquals(2, count(after, "5") - count(before, "5"));
		assertEquals(1, count(after, "1") - count(before, "1"));
		assertEquals(1, count(after, "4") - count(before, "4"));
		assertEquals(1, NWMAPIUtil.getHostCount("downandpaused") - paused);
		assertEquals(2, NWMAPIUtil.getAlertsCount(HOSTS[2], "criticalalertsCount", 1));
		assertEquals(1, NWMAPIUtil.getAlertsCount(HOSTS[2], "warningalertsCount", 2));
		assertEquals(0, NWMAPIUtil.getAlertsCount(HOSTS[0], "criticalalertsCount", 1));
	}
}
