/*
 * Seeds one VoIP call path and checks the two dashboard summaries built from it. The test inserts
 * a router, source, target, probe group for probe 41, collector type, collector and thresholds,
 * keeping each generated id in a field, then two hourly samples in each data table. Both summaries
 * are read over one day by the hour in the JVM's default zone. The @After method deletes the
 * seeded rows by those ids and by probe 41.
 */
package com.adventnet.netflow.ipsla;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import org.junit.After;
import org.junit.Test;

/**
 * The VoIP dashboard of the IP SLA jitter operations: each source location with its call paths
 * (bad when the MOS is under 3), each path's hourly MOS category (hours without data "0", not
 * monitored) with tooltips and its average QoS, and the top call paths by jitter, packet loss,
 * MOS and latency rated against the probe group's thresholds.
 */
public class IpslaVoipHomeTest {

	/**
	 * Runs an INSERT … RETURNING statement and reads the generated key from the first column of
	 * its one row.
	 */
	private static long id(Statement st, String insert) throws Exception {
		try (ResultSet rs = st.executeQuery(insert)) {
			rs.next();
			return rs.getLong(1);
		}
	}

	/**
	 * Generated ids of the seeded rows, kept so removeRows deletes exactly those rows.
	 */
	private long router;
	private long source;
	private long target;
	private long group;
	private long type;

	/** The rows the test added, each by the id it got. */
	@After
	public void removeRows() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			// Deletes run in reverse order of insertion, so the rows that carry another row's id
			// go before the row they point to.
			st.execute("DELETE FROM VoipJitterData WHERE PROBE_ID = 41");
			st.execute("DELETE FROM VoipJitterSDData WHERE PROBE_ID = 41");
			st.execute("DELETE FROM TotalStatsData WHERE PROBE_ID = 41");
			st.execute("DELETE FROM ThresholdValues WHERE PROBEGROUP_ID = " + group);
			st.execute("DELETE FROM Collector WHERE PROBEGROUP_ID = " + group);
			st.execute("DELETE FROM CollectorType WHERE COLLECTORTYPE_ID = " + type);
			st.execute("DELETE FROM ProbeGroup WHERE PROBEGROUP_ID = " + group);
			st.execute("DELETE FROM Target WHERE TARGET_ID = " + target);
			st.execute("DELETE FROM Source WHERE SOURCE_ID = " + source);
			st.execute("DELETE FROM NetFlow_Router WHERE ROUTER_ID = " + router);
		}
	}

	@Test
	public void locationsCallPathsAndTopMetrics() throws Exception {
		// Selects the PostgreSQL variant; the seeding below also relies on PostgreSQL's RETURNING
		// clause.
		System.setProperty("dbType", "postgres");
		// The same zone id goes into the TimeObject and the report, so the hour keys are expected
		// to match the inserted 10:00 and 11:00 samples.
		String tz = TimeZone.getDefault().getID();
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			// Clears all probe groups, sources and VoIP samples, not only this test's rows, so the
			// location list can hold just the seeded source; the router is removed by address and
			// name in case an earlier run left it.
			st.execute("DELETE FROM ProbeGroup");
			st.execute("DELETE FROM Source");
			st.execute("DELETE FROM VoipJitterData");
			st.execute("DELETE FROM VoipJitterSDData");
			st.execute("DELETE FROM TotalStatsData WHERE PROBE_ID = 41");
			st.execute("DELETE FROM NetFlow_Router WHERE ROUTER_IP = '127.0.0.1' AND ROUTER_NAME = 'p1-voip'");
			router = id(st, "INSERT INTO NetFlow_Router (ROUTER_IP, ROUTER_NAME, ROUTER_DISPLAYNAME) VALUES ('127.0.0.1', 'p1-voip', 'voip-rtr') RETURNING ROUTER_ID");
			source = id(st, "INSERT INTO Source (SOURCENAME, SRC_ROUTER_ID) VALUES ('branch', " + router + ") RETURNING SOURCE_ID");
			target = id(st, "INSERT INTO Target (TARGETNAME) VALUES ('hq-phone') RETURNING TARGET_ID");
			group = id(st, "INSERT INTO ProbeGroup (PROBE_ID, TARGET_ID) VALUES (41, " + target + ") RETURNING PROBEGROUP_ID");
			type = id(st, "INSERT INTO CollectorType (COLLECTORTYPE) VALUES ('VoIP') RETURNING COLLECTORTYPE_ID");
			st.execute("INSERT INTO Collector (COLLECTORNAME, COLLECTORTYPE_ID, PROBEGROUP_ID, SOURCE_ID) VALUES ('branch-hq', " + type + ", " + group + ", " + source + ")");
			// Thresholds are rising then falling for jitter, latency, packet loss and MOS; the
			// status checks of the top metrics are rated against them.
			st.execute("INSERT INTO ThresholdValues (PROBEGROUP_ID, RISING_JITTER, FALLING_JITTER, RISING_LATENCY, FALLING_LATENCY, RISING_PACKETLOSS, FALLING_PACKETLOSS, RISING_MOS, FALLING_MOS)"
					+ " VALUES (" + group + ", 35, 10, 150, 50, 2, 0.5, 4, 3)");
			// 10:00 a poor call (MOS 2.5), 11:00 a good one (MOS 4.2)
			st.execute("INSERT INTO VoipJitterData (PROBE_ID, COLLECTIONTIME, AVG_MOS, MIN_MOS, MAX_MOS) VALUES"
					+ " (41, '2026-03-01 10:00:00', 250, 240, 260), (41, '2026-03-01 11:00:00', 420, 410, 430)");
			// The path averages come from these two hours: jitter (40 + 20) / 2 = 30, loss (3.0 +
			// 1.0) / 2 = 2 %, latency (60 + 40) / 2 = 50.
			st.execute("INSERT INTO VoipJitterSDData (PROBE_ID, COLLECTIONTIME, AVG_JITTER, PACKETLOSS_PERC, AVG_OWLATENCY, MIN_OWLATENCY, MAX_OWLATENCY) VALUES"
					+ " (41, '2026-03-01 10:00:00', 40, 3.0, 60, 50, 70), (41, '2026-03-01 11:00:00', 20, 1.0, 40, 30, 50)");
			st.execute("INSERT INTO TotalStatsData (PROBE_ID, COLLECTIONTIME, TOTALATTEMPTS, TOTALCOMPLETIONS) VALUES"
					+ " (41, '2026-03-01 10:00:00', 10, 10), (41, '2026-03-01 11:00:00', 10, 10)");

			// A whole day with HOUR_OF_DAY as the unit, so each time scale has 24 hour keys, "00"
			// to "23".
			TimeObject day = new TimeObject(Timestamp.valueOf("2026-03-01 00:00:00"), Timestamp.valueOf("2026-03-01 23:59:59"), tz);
			day.put("timeUnit", Calendar.HOUR_OF_DAY);

			List locations = IpslaVoipHome.getCallPerformanceByLocations(day, null, tz);
			assertEquals(1, locations.size());
			Map loc = (Map) locations.get(0);
			assertEquals(String.valueOf(source), loc.get("SOURCE_ID"));
			assertEquals("voip-rtr", loc.get("SOURCENAME"));
			// The one collector gives one call path; its 10:00 MOS, stored as 250 and read as 2.5,
			// is under 3, so the path counts as bad.
			assertEquals("1", loc.get("totalCallPaths"));
			assertEquals("the 10:00 call was poor", "1", loc.get("numBadCallPaths"));
			Map locScale = (Map) loc.get("timeScale");
			// Hour categories: 10:00 with MOS 2.5 gives "3", 11:00 with MOS 4.2 gives "1", and an
			// hour without data such as 09 gives "0".
			assertEquals(24, locScale.size());
			assertEquals("3", locScale.get("10"));
			assertEquals("1", locScale.get("11"));
			assertEquals("0", locScale.get("09"));

			List paths = (List) loc.get("top5CallPaths");
			assertEquals(1, paths.size());
			Map path = (Map) paths.get(0);
			Map pathScale = (Map) path.get("timeScale");
			assertEquals("3", pathScale.get("10"));
			assertEquals("1", pathScale.get("11"));
			// The tooltip opens with the unmonitored hours, then names the Poor and Good hours
			// with their MOS.
			String tooltip = (String) path.get("tooltip");
			assertTrue(tooltip, tooltip.startsWith("Not Monitored,"));
			assertTrue(tooltip, tooltip.contains("Poor ( MOS :"));
			assertTrue(tooltip, tooltip.contains("Good ( MOS :"));
			// the average QoS of the path: jitter 30 (fixed band > 20: '3'), loss 2 % ('3'), latency 50 ('2')
			assertEquals("30", path.get("avgJitterVal"));
			assertEquals("3", path.get("avgJitterStatus"));
			assertEquals("3", path.get("packetLossStatus"));
			assertEquals("2", path.get("avgOWLatencyStatus"));

			// The result holds rows of two metric columns: the first row jitter and packet loss,
			// the second MOS and latency.
			List metrics = IpslaVoipHome.getTopCallPathMetrics(day, null);
			assertEquals(2, metrics.size());
			Map row1 = (Map) metrics.get(0);
			assertEquals("msec", row1.get("c1_unit"));
			Map jitter = (Map) ((List) row1.get("c1_data")).get(0);
			assertEquals("hq-phone", jitter.get("TARGETNAME"));
			assertEquals("30", jitter.get("avgVal"));
			// Average jitter 30 lies between falling 10 and rising 35, giving "2"; the larger
			// hourly value 40 is above 35, giving "3".
			assertEquals("between the falling and rising jitter thresholds", "2", jitter.get("Status"));
			assertEquals("3", jitter.get("maxValStatus"));
			Map loss = (Map) ((List) row1.get("c2_data")).get(0);
			// Average loss 2 % reaches the rising threshold of 2, giving "3".
			assertEquals("3", loss.get("Status"));
			assertEquals("20000", loss.get("totalPackets"));
			Map row2 = (Map) metrics.get(1);
			Map mos = (Map) ((List) row2.get("c1_data")).get(0);
			// Average MOS (2.5 + 4.2) / 2 = 3.35 lies between falling 3 and rising 4, giving "2";
			// the minimum 2.4 is under 3, giving "3".
			assertEquals("2", mos.get("Status"));
			assertEquals("3", mos.get("minValStatus"));
			Map latency = (Map) ((List) row2.get("c2_data")).get(0);
			assertEquals("50", latency.get("avgVal"));
			// Average latency 50 sits at the falling threshold of 50, giving "1".
			assertEquals("1", latency.get("Status"));
		}
	}
}
