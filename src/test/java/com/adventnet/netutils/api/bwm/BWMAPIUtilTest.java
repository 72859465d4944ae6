/*
 * Inserts a bandwidth host with interfaces, collected samples, alerts and daily data through
 * insert(), which returns each generated key so rows can be linked by id. The first test checks
 * getDeviceBandwidthData against the sample flagged LATEST and checks getBWMAlertsSummary against
 * the alert counts. The second test checks the speed summary of getBWInterfaceDailyTraffic, and
 * tearDown deletes the host by its key after each test.
 */
package com.adventnet.netutils.api.bwm;

import static org.junit.Assert.assertEquals;

import com.adventnet.db.api.RelationalAPI;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

/**
 * A monitored host's bandwidth view shows each interface with the rate of its latest sample only,
 * and its alert summary counts the host's alerts per direction and type.
 */
public class BWMAPIUtilTest
{
	/**
	 * Key of the host inserted by the running test; while it is -1, tearDown matches no row.
	 */
	private long hostId = -1;

	@After
	public void tearDown() throws Exception
	{
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement())
		{
			st.execute("DELETE FROM BandWidthHost WHERE ID = " + hostId);
		}
	}

	/**
	 * Binds the values in order to the placeholders, runs the insert and returns the first
	 * generated key, or -1 when the driver returns none.
	 */
	private static long insert(Connection c, String sql, Object... values) throws Exception
	{
		try (PreparedStatement ps = c.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS))
		{
			for (int i = 0; i < values.length; i++)
			{
				ps.setObject(i + 1, values[i]);
			}
			ps.executeUpdate();
			try (ResultSet rs = ps.getGeneratedKeys())
			{
				return rs.next() ? rs.getLong(1) : -1;
			}
		}
	}

	@Test
	public void deviceViewShowsTheLatestSampleAndAlertsAreCountedPerHost() throws Exception
	{
		long ifId;
		try (Connection c = RelationalAPI.getInstance().getConnection())
		{
			hostId = insert(c, "INSERT INTO BandWidthHost (NAME, IPADDRESS) VALUES ('bwm-test-router', '127.0.0.1')");
			String ifSql = "INSERT INTO BWInterfaces (HOSTID, IFINDEX, IFNAME, IFSPEED, IF_STATUS) VALUES (?, ?, ?, 100000000, ?)";
			ifId = insert(c, ifSql, hostId, 1, "eth0", 1);
			insert(c, ifSql, hostId, 2, "eth1", 2);
			String data = "INSERT INTO BWCollectedData (IFID, ABSOLUTE_TIME, TIME_INTERVAL, IN_RELATIVE_VALUE, OUT_RELATIVE_VALUE, LATEST) VALUES (?, ?, 10, ?, ?, ?)";
			// An older sample with large values and LATEST 0; the expected speeds can only come
			// from the LATEST 1 row, so a view that read this one would fail.
			insert(c, data, ifId, 1000L, 999999L, 999999L, 0);
			// The expected 100 Kbps and 200 Kbps keep the same 1:2 ratio as this row's in and out
			// values.
			insert(c, data, ifId, 11000L, 125000L, 250000L, 1);
			String alert = "INSERT INTO BWMonitorAlerts (HOSTID, IFID, TRAFFIC_TYPE, ALERTTYPE, ALERT_DATETIME) VALUES (?, ?, ?, ?, 11000)";
			// Two alerts of traffic type 1 with alert type 1 and one of traffic type 2 with alert
			// type 3; the summary should show 2 WARNING in its first entry and 1 CRITICAL in its
			// second.
			insert(c, alert, hostId, ifId, 1, 1);
			insert(c, alert, hostId, ifId, 1, 1);
			insert(c, alert, hostId, ifId, 2, 3);
		}
		final String host = String.valueOf(hostId);
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {HttpServletRequest.class},
				(p, m, a) -> "getParameter".equals(m.getName()) && "hostId".equals(a[0]) ? host : null);

		JSONArray interfaces = new BWMAPIUtil().getDeviceBandwidthData(request);
		assertEquals(2, interfaces.length());
		JSONObject eth0 = interfaces.getJSONObject(0);
		assertEquals("eth0", eth0.getString("if-name"));
		assertEquals("100 Kbps", eth0.getString("in-speed"));
		assertEquals("200 Kbps", eth0.getString("out-speed"));

		JSONArray summary = new BWMAPIUtil().getBWMAlertsSummary(host, null);
		JSONObject in = summary.getJSONObject(0);
		JSONObject out = summary.getJSONObject(1);
		assertEquals(2, in.getInt("WARNING"));
		assertEquals(2, in.getInt("TOTAL"));
		assertEquals(1, out.getInt("CRITICAL"));
		assertEquals(0, out.getInt("WARNING"));
	}

	@Test
	public void dailySpeedSummaryKeepsRatesOfTenMegabitsAndMore() throws Exception
	{
		long ifId;
		try (Connection c = RelationalAPI.getInstance().getConnection())
		{
			hostId = insert(c, "INSERT INTO BandWidthHost (NAME, IPADDRESS) VALUES ('bwm-test-daily', '127.0.0.1')");
			ifId = insert(c, "INSERT INTO BWInterfaces (HOSTID, IFINDEX, IFNAME, IFSPEED, IF_STATUS) VALUES (?, 1, 'eth0', 100000000, 1)", hostId);
			// One daily row with 1250 in and 2500 out over an interval of 1, expected as maxima of
			// 10 Mbps and 20 Mbps, keeping the 1:2 ratio.
			insert(c, "INSERT INTO DailyData (IFID, START_TIME, TIME_INTERVAL, IN_RELATIVE_VALUE, OUT_RELATIVE_VALUE) VALUES (?, 1000, 1, 1250, 2500)", ifId);
		}
		final String id = String.valueOf(ifId);
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {HttpServletRequest.class},
				(p, m, a) -> !"getParameter".equals(m.getName()) ? null : "ifID".equals(a[0]) ? id : "category".equals(a[0]) ? "speed" : null);

		JSONArray summary = new BWMAPIUtil().getBWInterfaceDailyTraffic(request).getJSONObject("Data").getJSONArray("trafficdata");
		assertEquals("10 Mbps", summary.getJSONObject(0).getString("Max"));
		assertEquals("20 Mbps", summary.getJSONObject(1).getString("Max"));
	}
}
