/*
 * Seeds a small adaptive-threshold setup in PostgreSQL, runs the migration once and checks four
 * tables afterwards. The private sql and rows helpers each open their own connection from
 * RelationalAPI per call. rows renders each row as its columns joined by |, with a SQL NULL shown
 * as the text null.
 */
package com.adventnet.me.opmanager.tools.confchanges;

import static org.junit.Assert.assertEquals;

import com.adventnet.db.api.RelationalAPI;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import org.junit.Before;
import org.junit.Test;

/** The migration renames (update), drops disabled entries (delete), adds missing thresholds (add) in PostgreSQL. */
public class AdaptiveThresholdsPPMHandlerTest {

	/**
	 * Runs the statements in order on one statement; an exception stops the rest, and the
	 * connection is closed either way.
	 */
	private static void sql(String... statements) throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			for (String s : statements) {
				st.execute(s);
			}
		}
	}

	private static List<String> rows(String query) throws Exception {
		List<String> l = new ArrayList<>();
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement();
				ResultSet rs = st.executeQuery(query)) {
			while (rs.next()) {
				StringBuilder sb = new StringBuilder();
				// JDBC columns are 1-based; a NULL column appends as "null" because
				// StringBuilder.append of a null String writes that text.
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
					sb.append(i > 1 ? "|" : "").append(rs.getString(i));
				}
				l.add(sb.toString());
			}
		}
		return l;
	}

	@Before
	public void seed() throws Exception {
		// Deviation 1 is the enabled CPU entry mapped to CPU_T1 and CPU_T2, and deviation 2 is the
		// disabled Disk entry. Graph 1 (CPU) is used by package graphs 11 (enabled) and 12
		// (disabled); graph 2 (memory) is used by 13, which already has MEM_T.
		sql("DELETE FROM GRAPHDETAILS", "DELETE FROM ATGlobalDeviation", "DELETE FROM ThresholdObjects",
				"INSERT INTO ATGlobalDeviation (ID, NAME, IS_AT_ENABLED) VALUES (1, 'webclient.vimonitor.snapshot.dial.CPUUtilization', TRUE), (2, 'Disk', FALSE)",
				"INSERT INTO ATGlobalDeviationToThresholdMap VALUES (1, 'CPU_T1'), (1, 'CPU_T2'), (2, 'DISK_T')",
				"INSERT INTO ThresholdObjects (NAME, CATEGORY, THRESHOLDVALUE) VALUES ('CPU_T1', 'ML_Threshold', 90.5), ('CPU_T2', 'ML_Threshold', 80.0), ('OTHER', 'Fixed', 70)",
				"INSERT INTO GRAPHDETAILS (GRAPHID, GRAPHNAME) VALUES (1, 'CPUUtilization'), (2, 'MemoryUtilization')",
				"INSERT INTO DevicePackageToGraph (DEVICEGRAPHID, GRAPHID, IS_AT_ENABLED) VALUES (11, 1, TRUE), (12, 1, FALSE), (13, 2, TRUE)",
				"INSERT INTO DeviceToGraphToThreshold VALUES (13, 'MEM_T')");
	}

	@Test
	public void renamesDeletesAndAddsThroughTheDatabase() throws Exception {
		// A raw, empty Hashtable is passed, so no arguments are set.
		new AdaptiveThresholdsPPMHandler().executeUpdate(new Hashtable());

		// The CPU entry's long name becomes "CPU Utilization" and is flagged as a perf group (t is
		// PostgreSQL's text for true); the disabled Disk entry is gone.
		assertEquals(List.of("1|CPU Utilization|t"), rows("SELECT ID, NAME, IS_PERFGROUP FROM ATGlobalDeviation"));
		// DISK_T's mapping went away with the Disk entry.
		assertEquals(List.of("1|CPU_T1", "1|CPU_T2"), rows("SELECT ID, THRESHOLDNAME FROM ATGlobalDeviationToThresholdMap ORDER BY 2"));
		// only the AT-enabled CPU graph without thresholds gets the mapped ones
		assertEquals(List.of("11|CPU_T1", "11|CPU_T2", "13|MEM_T"), rows("SELECT * FROM DeviceToGraphToThreshold ORDER BY 1, 2"));
		// Only the thresholds mapped to the enabled entry get rearm value 80 and deviation type 2,
		// whatever their own values (90.5, 80.0); OTHER keeps its NULLs.
		assertEquals(List.of("CPU_T1|80|2", "CPU_T2|80|2", "OTHER|null|null"),
				rows("SELECT NAME, REARMVALUE, DEVIATION_TYPE FROM ThresholdObjects ORDER BY NAME"));
	}
}
