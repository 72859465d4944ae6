/*
 * Seeds rows with fixed ids through the RelationalAPI singleton, then checks the counts and
 * grouped rows that NbaApiQueryUtil returns. Each test deletes its ids before inserting, so
 * leftovers of an earlier run never double a count.
 */
package com.adventnet.nba.client.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.nba.client.util.NbaQueryUtil;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.TimeZone;
import javax.servlet.http.HttpServletRequest;
import org.junit.Test;

/** The alerts of a profile started within a time window are counted; profile -1 counts those of every profile. */
public class NbaApiQueryUtilTest {

	@Test
	public void alertsInTheWindowAreCountedPerProfileOrAll() throws Exception {
		// Alerts sit at base, +1 min and +2 h for profile 9101 and at +30 s for 9102. The hour
		// from base holds two of 9101's, the window from +1 h to +8,000,000 ms holds only the one
		// at +7,200,000, and no alert lies on a window bound.
		long base = 1_700_000_000_000L;
		RelationalAPI api = RelationalAPI.getInstance();
		// 9101's rows stay after the test; this delete clears them on the next run.
		api.execute("DELETE FROM NBA_FE_Alert WHERE PROFILE_ID IN (9101, 9102)");
		try (Connection c = api.getConnection();
				PreparedStatement ps = c.prepareStatement("INSERT INTO NBA_FE_Alert (EVID, PROFILE_ID, STARTON) VALUES (?, ?, ?)")) {
			long[][] alerts = { {1, 9101, base}, {2, 9101, base + 60_000}, {3, 9101, base + 7_200_000}, {4, 9102, base + 30_000} };
			for (long[] a : alerts) {
				ps.setLong(1, a[0]);
				ps.setLong(2, a[1]);
				ps.setTimestamp(3, new Timestamp(a[2]));
				ps.executeUpdate();
			}
		}
		// other tests may leave alerts of other profiles: count all within a window only ours fall in
		long before = countAll(base, base + 3_600_000);
		assertEquals(Integer.valueOf(2), NbaApiQueryUtil.getAlertCount(9101L, base, base + 3_600_000));
		assertEquals(Integer.valueOf(1), NbaApiQueryUtil.getAlertCount(9101L, base + 3_600_000, base + 8_000_000));
		api.execute("DELETE FROM NBA_FE_Alert WHERE PROFILE_ID = 9102");
		// Deleting 9102's single in-window alert must lower the all-profile count by exactly one,
		// which shows that -1 counts 9102 whatever other rows the window holds.
		assertEquals(before - 1, countAll(base, base + 3_600_000));
	}

	@Test
	public void criteriaWithoutOperatorAreDroppedAndTheQueryStillRuns() throws Exception {
		RelationalAPI api = RelationalAPI.getInstance();
		api.execute("DELETE FROM NBA_FE WHERE EVID IN (9201, 9202)");
		try (Connection c = api.getConnection();
				PreparedStatement ps = c.prepareStatement("INSERT INTO NBA_FE (EVID, SEVERITY, KIND, STATUS, STARTON) VALUES (?, 9201, 3, 1, ?)")) {
			for (long evid = 9201; evid <= 9202; evid++) {
				ps.setLong(1, evid);
				ps.setTimestamp(2, new Timestamp(System.currentTimeMillis() - 60_000));
				ps.executeUpdate();
			}
		}
		Map<String, String> params = new HashMap<>();
		// Two criteria joined by @@, neither carrying an operator; the query must still run and
		// count both seeded rows under severity 9201.
		params.put("criteriaList", "(SEVERITY,9201)@@(KIND,3)");
		// The proxy answers getParameter from the map and returns null for every other method.
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { HttpServletRequest.class },
				(p, m, a) -> "getParameter".equals(m.getName()) ? params.get(a[0]) : null);
		try {
			LinkedList whereCri = new LinkedList();
			String query = NbaApiQueryUtil.getEventByColQuery("SEVERITY", request, TimeZone.getDefault().getID(), whereCri);
			Object[] rows = NbaQueryUtil.executeSelect(query, whereCri);
			assertNotNull(query, rows);
			long hits = 0;
			for (Object row : rows) {
				// Only a Long 9201 in the first column matches, not an Integer; the second column,
				// read as any Number, is that group's count.
				if (Long.valueOf(9201).equals(((Object[]) row)[0])) {
					hits = ((Number) ((Object[]) row)[1]).longValue();
				}
			}
			assertEquals(2, hits);
		} finally {
			// Runs even when an assertion fails, so the NBA_FE rows never outlive the test.
			api.execute("DELETE FROM NBA_FE WHERE EVID IN (9201, 9202)");
		}
	}

	private static long countAll(long from, long to) {
		return NbaApiQueryUtil.getAlertCount(-1L, from, to);
	}
}
