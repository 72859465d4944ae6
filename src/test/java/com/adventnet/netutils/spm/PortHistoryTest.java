/*
 * Checks both delete actions of port history against rows inserted straight into PortHistory.
 * setUp gives switches A and B two entries each and keeps the ID of B's port 7 entry for the
 * selected delete. The request is a dynamic proxy that answers only getParameter("SWITCH_ID"),
 * with switch A.
 */
package com.adventnet.netutils.spm;

import static org.junit.Assert.assertEquals;

import com.adventnet.db.api.RelationalAPI;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.servlet.http.HttpServletRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Port history is cleared by selected entries or for one switch; the other switches' history stays.
 */
public class PortHistoryTest {

	private static final long SWITCH_A = 990001L;
	private static final long SWITCH_B = 990002L;
	/**
	 * Set in setUp from RETURNING ID, so it holds the generated ID of B's port 7 entry.
	 */
	private long pickedId;

	@Before
	public void setUp() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			for (int port = 1; port <= 2; port++) {
				st.execute("INSERT INTO PortHistory (SWITCH_ID, IFINDEX, PORTNO, MACADDRESS, DETECTEDTIME) VALUES (" + SWITCH_A + ", " + port + ", '" + port + "', '00:11:22:33:44:0" + port + "', NOW())");
			}
			ResultSet rs = st.executeQuery("INSERT INTO PortHistory (SWITCH_ID, IFINDEX, PORTNO, MACADDRESS, DETECTEDTIME) VALUES (" + SWITCH_B + ", 7, '7', '00:11:22:33:44:07', NOW()) RETURNING ID");
			rs.next();
			pickedId = rs.getLong(1);
			st.execute("INSERT INTO PortHistory (SWITCH_ID, IFINDEX, PORTNO, MACADDRESS, DETECTEDTIME) VALUES (" + SWITCH_B + ", 8, '8', '00:11:22:33:44:08', NOW())");
		}
	}

	@After
	public void tearDown() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			st.execute("DELETE FROM PortHistory WHERE SWITCH_ID IN (" + SWITCH_A + ", " + SWITCH_B + ")");
		}
	}

	private static int count(long switchId) throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement();
				ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM PortHistory WHERE SWITCH_ID = " + switchId)) {
			rs.next();
			return rs.getInt(1);
		}
	}

	@Test
	public void selectedEntriesThenOneSwitchAreCleared() throws Exception {
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {HttpServletRequest.class},
				(p, m, a) -> "getParameter".equals(m.getName()) && "SWITCH_ID".equals(a[0]) ? String.valueOf(SWITCH_A) : null);
		PortHistory history = new PortHistory();
		// Deleting by selected ID removes only B's port 7 entry. Both actions are expected to
		// return 2.
		assertEquals(Integer.valueOf(2), history.deletePortHistory(request, "deletePortHistory", new String[] {String.valueOf(pickedId)}));
		assertEquals(1, count(SWITCH_B));
		assertEquals(2, count(SWITCH_A));
		// With no IDs given, the switch comes from SWITCH_ID, so all of A's entries go and B's
		// remaining one stays.
		assertEquals(Integer.valueOf(2), history.deletePortHistory(request, "deleteAllPortHistory", null));
		assertEquals(0, count(SWITCH_A));
		assertEquals(1, count(SWITCH_B));
	}
}
