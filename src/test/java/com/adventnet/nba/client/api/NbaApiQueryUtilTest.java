package com.adventnet.nba.client.api;

import static org.junit.Assert.assertEquals;

import com.adventnet.db.api.RelationalAPI;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import org.junit.Test;

/** The alerts of a profile started within a time window are counted; profile -1 counts those of every profile. */
public class NbaApiQueryUtilTest {

	@Test
	public void alertsInTheWindowAreCountedPerProfileOrAll() throws Exception {
		long base = 1_700_000_000_000L;
		RelationalAPI api = RelationalAPI.getInstance();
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
		assertEquals(before - 1, countAll(base, base + 3_600_000));
	}

	private static long countAll(long from, long to) {
		return NbaApiQueryUtil.getAlertCount(-1L, from, to);
	}
}
