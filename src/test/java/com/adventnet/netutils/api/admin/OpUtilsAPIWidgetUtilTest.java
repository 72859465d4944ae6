/*
 * Seeds a user with the ipamRead role and the UTC zone, a subnet, its IPAMAvailabilityMonitor poll
 * and a day table with four samples. It then asks OpUtilsAPIWidgetUtil for the subnet utilization
 * trend over the first four hours of that day. Only the two SubnetUsage samples inside the period
 * may reach the CSV; the other-instance sample and the late sample must be left out. The request
 * proxy only records setAttribute calls, which is how the widget's data properties are read back.
 */
package com.adventnet.netutils.api.admin;

import static org.junit.Assert.assertEquals;

import com.adventnet.me.opmanager.server.util.APIThreadLocal;
import com.adventnet.me.opmanager.server.widgets.WidgetParams;

import java.lang.reflect.Proxy;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import testsupport.TestDb;

/**
 * The subnet utilization trend widget draws the values the subnet's availability poll stored in
 * the raw data table of the day, as CSV in the user's time zone, only those of the widget's period.
 */
public class OpUtilsAPIWidgetUtilTest {

	private static final long ID = 990601;
	private static final long DAY = 1766016000000L; // 18 Dec 2025 00:00 UTC
	private static final String TABLE = table(DAY);

	/**
	 * Names the day table holding the given time as STATSDATA month_day_year with a one-based
	 * month; Calendar.getInstance uses the JVM default zone, so that zone decides which day is
	 * named.
	 */
	private static String table(long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		return "STATSDATA" + (c.get(Calendar.MONTH) + 1) + "_" + c.get(Calendar.DAY_OF_MONTH) + "_" + c.get(Calendar.YEAR);
	}

	/**
	 * Deletes by the fixed ID and drops the day table; it also runs before each test, so rows left
	 * by an aborted run cannot break the inserts.
	 */
	private static void cleanUp() throws Exception {
		TestDb.sql("DELETE FROM AaaUser WHERE USER_ID = " + ID, "DELETE FROM AaaRole WHERE ROLE_ID = " + ID,
				"DELETE FROM SubNetwork WHERE NETID = " + ID, "DELETE FROM PolledData WHERE ID = " + ID, "DROP TABLE IF EXISTS " + TABLE);
	}

	@Before
	public void rows() throws Exception {
		cleanUp();
		TestDb.sql("INSERT INTO AaaUser (USER_ID, FIRST_NAME) VALUES (" + ID + ", 'c6chart')",
				"INSERT INTO AaaLogin (LOGIN_ID, USER_ID, NAME) VALUES (" + ID + ", " + ID + ", 'c6chart')",
				"INSERT INTO AaaAccount (ACCOUNT_ID, LOGIN_ID) VALUES (" + ID + ", " + ID + ")",
				"INSERT INTO AaaRole (ROLE_ID, NAME) VALUES (" + ID + ", 'ipamRead')",
				"INSERT INTO AaaAuthorizedRole (ACCOUNT_ID, ROLE_ID) VALUES (" + ID + ", " + ID + ")",
				"INSERT INTO User_TZone (USER_ID, ZONE_ID) VALUES (" + ID + ", 'UTC')",
				"INSERT INTO SubNetwork (NETID, NETWORKADDRESS) VALUES (" + ID + ", '10.66.0.0')",
				"INSERT INTO PolledData (ID, NAME, AGENT, OID) VALUES (" + ID + ", 'IPAMAvailabilityMonitor', 'ipam_10.66.0.0', 'IPAM_" + ID + "')",
				"CREATE TABLE " + TABLE + " (POLLID BIGINT NOT NULL, TTIME BIGINT NOT NULL, INSTANCE VARCHAR(250), VAL DOUBLE PRECISION)",
				"INSERT INTO " + TABLE + " VALUES (" + ID + ", " + (DAY + 3600000) + ", 'SubnetUsage', 40), (" + ID + ", " + (DAY + 7200000) + ", 'SubnetUsage', 42.5), "
						+ "(" + ID + ", " + (DAY + 9000000) + ", 'OtherInstance', 7), (" + ID + ", " + (DAY + 80000000) + ", 'SubnetUsage', 99)");
		Properties details = new Properties();
		details.put("USERID", ID);
		details.put("USERNAME", "c6chart");
		// APIThreadLocal carries the user id and name for the widget call; after() removes them so
		// they do not leak into other tests on the same thread.
		APIThreadLocal.set(details);
	}

	@After
	public void after() throws Exception {
		APIThreadLocal.remove();
		cleanUp();
	}

	@Test
	public void trendOfTheSubnetInThePeriod() throws Exception {
		Map<String, Object> attributes = new HashMap<String, Object>();
		WidgetParams p = new WidgetParams();
		p.widgetName = "widget.name.subnetUtilizationTrend";
		p.width = 400;
		p.userName = "c6chart";
		p.addnlParams = new HashMap();
		p.addnlParams.put("subnetAddress", "10.66.0.0");
		p.initializeTimeObject();
		p.time.startTime = DAY;
		// The period runs from DAY to four hours later, so samples at one and two hours are inside
		// and the one at 80000000 ms, over 22 hours, is outside.
		p.time.endTime = DAY + 4 * 3600000;
		p.request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {HttpServletRequest.class}, (proxy, m, args) -> {
			if (m.getName().equals("setAttribute")) {
				attributes.put((String) args[0], args[1]);
			}
			return null;
		});
		assertEquals("ShowImage", new OpUtilsAPIWidgetUtil().generateWidget(p).forward);
		Properties data = (Properties) attributes.get("data");
		assertEquals("Time,10.66.0.0\n\"Dec 18, 2025 01:00:00 AM\",40\n\"Dec 18, 2025 02:00:00 AM\",42.5\n", data.getProperty("csv"));
		assertEquals("IPAMSubnetUtilization", data.getProperty("graphName"));
	}
}
