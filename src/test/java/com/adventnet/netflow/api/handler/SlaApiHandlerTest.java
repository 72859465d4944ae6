/*
 * Seeds one echo path for probe 31 across the router, source, target, probe group, Echo collector
 * type, collector, thresholds and IpEcho tables, with two hourly RTT and completion samples. It
 * then asks SlaApiHandler for that day's board and checks the single row in each of perfList,
 * availList and alertList. The generated ids are kept in fields so that the @After method can
 * delete those rows by id.
 */
package com.adventnet.netflow.api.handler;

import static org.junit.Assert.assertEquals;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.netflow.ipsla.TimeObject;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import org.junit.After;
import org.junit.Test;

/**
 * The WAN dashboard of the IP SLA echo monitors: the call paths by round-trip time and by
 * availability, rated against their probe group's thresholds.
 */
public class SlaApiHandlerTest {

	/**
	 * Runs an INSERT ... RETURNING through executeQuery and reads the generated key from the first
	 * column of its single row.
	 */
	private static long id(Statement st, String insert) throws Exception {
		try (ResultSet rs = st.executeQuery(insert)) {
			rs.next();
			return rs.getLong(1);
		}
	}

	/**
	 * Fails with the list name as the message unless the list holds exactly one row, then returns
	 * that row as Properties.
	 */
	private static Properties only(Map board, String list) {
		List rows = (List) board.get(list);
		assertEquals(list, 1, rows.size());
		return (Properties) rows.get(0);
	}

	/**
	 * Set by the test from the RETURNING ids and read by removeRows; if the test stops before an
	 * id is assigned, that field is still 0 when the deletes run.
	 */
	private long router;
	private long source;
	private long target;
	private long group;
	private long echo;

	/** The rows the test added, each by the id it got. */
	@After
	public void removeRows() throws Exception {
		// The samples and IpEcho go first, then ThresholdValues and Collector, which hold the
		// group, type and source ids. Next come the collector type and group, then the target the
		// group names, the source, and last the router the source names.
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			st.execute("DELETE FROM RttData WHERE PROBE_ID = 31");
			st.execute("DELETE FROM TotalStatsData WHERE PROBE_ID = 31");
			st.execute("DELETE FROM IpEcho WHERE PROBE_ID = 31");
			st.execute("DELETE FROM ThresholdValues WHERE PROBEGROUP_ID = " + group);
			st.execute("DELETE FROM Collector WHERE PROBEGROUP_ID = " + group);
			st.execute("DELETE FROM CollectorType WHERE COLLECTORTYPE_ID = " + echo);
			st.execute("DELETE FROM ProbeGroup WHERE PROBEGROUP_ID = " + group);
			st.execute("DELETE FROM Target WHERE TARGET_ID = " + target);
			st.execute("DELETE FROM Source WHERE SOURCE_ID = " + source);
			st.execute("DELETE FROM NetFlow_Router WHERE ROUTER_ID = " + router);
		}
	}

	@Test
	public void wanDashboardRatesEchoPathsByRttAndAvailability() throws Exception {
		// The handler runs under the postgres setting; the inserts below also use RETURNING and ON
		// CONFLICT, which are PostgreSQL syntax.
		System.setProperty("dbType", "postgres");
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			// ProbeGroup, Source and both sample tables are emptied whole, so the board lists only
			// this path. For the router, only a row left by an earlier run is removed.
			st.execute("DELETE FROM ProbeGroup");
			st.execute("DELETE FROM Source");
			st.execute("DELETE FROM RttData");
			st.execute("DELETE FROM TotalStatsData");
			st.execute("DELETE FROM NetFlow_Router WHERE ROUTER_IP = '127.0.0.1' AND ROUTER_NAME = 'p1-sla'");
			router = id(st, "INSERT INTO NetFlow_Router (ROUTER_IP, ROUTER_NAME, ROUTER_DISPLAYNAME) VALUES ('127.0.0.1', 'p1-sla', 'branch-rtr') RETURNING ROUTER_ID");
			source = id(st, "INSERT INTO Source (SOURCENAME, SRC_ROUTER_ID) VALUES ('branch', " + router + ") RETURNING SOURCE_ID");
			target = id(st, "INSERT INTO Target (TARGETNAME) VALUES ('hq-gw') RETURNING TARGET_ID");
			group = id(st, "INSERT INTO ProbeGroup (PROBE_ID, TARGET_ID) VALUES (31, " + target + ") RETURNING PROBEGROUP_ID");
			echo = id(st, "INSERT INTO CollectorType (COLLECTORTYPE) VALUES ('Echo') RETURNING COLLECTORTYPE_ID");
			st.execute("INSERT INTO Collector (COLLECTORNAME, COLLECTORTYPE_ID, PROBEGROUP_ID, SOURCE_ID) VALUES ('branch-hq', " + echo + ", " + group + ", " + source + ")");
			// Rising RTT 45 and falling 20; the day's mean of 50 is over the rising value, which
			// the status assertion expects as "3".
			st.execute("INSERT INTO ThresholdValues (PROBEGROUP_ID, RISING_RTT, FALLING_RTT) VALUES (" + group + ", 45, 20)");
			// The upsert lets the run pass when a row for probe 31 is already in IpEcho,
			// repointing it at the new target.
			st.execute("INSERT INTO IpEcho VALUES (31, " + target + ") ON CONFLICT (PROBE_ID) DO UPDATE SET TARGET_ID = EXCLUDED.TARGET_ID");
			// Hourly averages 40 and 60 give the expected mean of 50; the maxima 70 and 90 give
			// the alert row's 90.
			st.execute("INSERT INTO RttData (PROBE_ID, COLLECTIONTIME, AVERAGE, MINLATENCY, MAXLATENCY) VALUES"
					+ " (31, '2026-03-01 10:00:00', 40, 12, 70), (31, '2026-03-01 11:00:00', 60, 15, 90)");
			// 9 of 10 attempts in each hour: 18 of 20 overall, which is the expected availability
			// of 90.
			st.execute("INSERT INTO TotalStatsData (PROBE_ID, COLLECTIONTIME, TOTALATTEMPTS, TOTALCOMPLETIONS) VALUES"
					+ " (31, '2026-03-01 10:00:00', 10, 9), (31, '2026-03-01 11:00:00', 10, 9)");

			// The window covers all of the sample day, so both 10:00 and 11:00 samples fall in it.
			TimeObject day = new TimeObject(Timestamp.valueOf("2026-03-01 00:00:00"), Timestamp.valueOf("2026-03-01 23:59:59"), null);
			Map board = new SlaApiHandler().getWanDboard(null, day, "");

			Properties rtt = only(board, "perfList");
			assertEquals("branch-rtr", rtt.get("sourcename"));
			assertEquals("hq-gw", rtt.get("targetname"));
			// The handler returns numbers as strings, so they are parsed before comparing.
			assertEquals(50.0, Double.parseDouble((String) rtt.get("average")), 0);
			assertEquals("over the rising threshold", "3", rtt.get("status"));
			Properties avail = only(board, "availList");
			assertEquals(90, Integer.parseInt((String) avail.get("availability")));
			assertEquals("3", avail.get("status"));
			// 90 is the larger of the two hourly MAXLATENCY values.
			assertEquals("90", only(board, "alertList").get("maxlatency"));
		}
	}
}
