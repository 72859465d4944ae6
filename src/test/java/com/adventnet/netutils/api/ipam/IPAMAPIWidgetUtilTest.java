/*
 * Inserts a subnet with RETURNING to learn its NETID, links it into TreeToSubNet and gives it an
 * IPAMSummary row. It then calls getIPAvailabilitySummary with the subnet address as the only
 * parameter and admin as the APIThreadLocal user. Each result entry is an array with the label at
 * index 2 and the count at index 1. Four entries are expected, in the order used, available,
 * transient, not scanned.
 */
package com.adventnet.netutils.api.ipam;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;

import com.adventnet.me.opmanager.server.util.APIThreadLocal;

import testsupport.TestDb;

/**
 * The IP availability widget of a subnet: used, available, transient and not-scanned counts from its summary.
 */
public class IPAMAPIWidgetUtilTest {

	private String netId;

	@After
	public void cleanUp() throws Exception {
		APIThreadLocal.remove();
		// netId stays null if the subnet insert failed, and then no delete is attempted.
		if (netId != null) {
			TestDb.sql("DELETE FROM SubNetwork WHERE NETID = " + netId);
		}
	}

	@Test
	public void availabilityOfOneSubnet() throws Exception {
		netId = TestDb.rows("INSERT INTO SubNetwork (NETWORKADDRESS, SUBNETMASKADDRESS, STATUS) VALUES ('10.249.5.0', '255.255.255.0', 1) RETURNING NETID").get(0);
		TestDb.sql("INSERT INTO TreeToSubNet (GID, NETID) VALUES (987654322, " + netId + ")",
				"INSERT INTO IPAMSummary (NETID, TOTAL, USED, AVAILABLE, TRANSIENT, NOTSCAN) VALUES (" + netId + ", 254, 10, 200, 3, 41)");
		final Map<String, String> params = new HashMap<String, String>();
		params.put("subnetAddress", "10.249.5.0");
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {HttpServletRequest.class},
				(p, m, a) -> "getParameter".equals(m.getName()) ? params.get(a[0]) : null);
		Properties user = new Properties();
		user.setProperty("USERNAME", "admin");
		APIThreadLocal.set(user);

		JSONArray availability = new IPAMAPIWidgetUtil().getIPAvailabilitySummary(request);
		assertEquals(4, availability.length());
		StringBuilder counts = new StringBuilder();
		for (int i = 0; i < availability.length(); i++) {
			counts.append(availability.getJSONArray(i).getString(2)).append('=').append(availability.getJSONArray(i).getLong(1)).append(' ');
		}
		assertEquals("used=10 available=200 transient=3 notScanned=41 ", counts.toString());
	}
}
