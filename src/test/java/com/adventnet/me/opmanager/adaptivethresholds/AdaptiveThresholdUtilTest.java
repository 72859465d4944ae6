package com.adventnet.me.opmanager.adaptivethresholds;

import static org.junit.Assert.assertEquals;

import com.adventnet.db.api.RelationalAPI;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;

/**
 * Discovered devices and monitors get adaptive thresholds (an ATDetails row for ForecastTask to
 * train): the response time of each device, and each monitor with a threshold of an enabled
 * adaptive-threshold deviation; nothing twice.
 */
public class AdaptiveThresholdUtilTest {

	@Before
	public void polls() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			for (String s : new String[] { "DELETE FROM ATDetails WHERE POLLID BETWEEN 9001 AND 9003", "DELETE FROM PolledData WHERE ID BETWEEN 9001 AND 9003",
					"DELETE FROM ATGlobalDeviation WHERE ID = 901",
					"INSERT INTO PolledData (ID, NAME, AGENT, PARENTOBJ, THRESHOLD, THRESHOLDLIST) VALUES (9001, 'stat', 'atdev1', 'atdev1', false, ''),"
							+ " (9002, 'CPU', 'atdev1', 'atdev1', true, 'memT,cpuT'), (9003, 'Disk', 'atdev1', 'atdev1', true, 'diskT')",
					"INSERT INTO ATGlobalDeviation (ID, NAME, IS_AT_ENABLED) VALUES (901, 'CPU Utilization', true)",
					"INSERT INTO ATGlobalDeviationToThresholdMap (ID, THRESHOLDNAME) VALUES (901, 'cpuT')" }) {
				st.execute(s);
			}
		}
	}

	private static String instances() throws Exception {
		StringBuilder sb = new StringBuilder();
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement();
				ResultSet rs = st.executeQuery("SELECT POLLID, INSTANCE, MODEL_ID FROM ATDetails WHERE POLLID BETWEEN 9001 AND 9003 ORDER BY POLLID")) {
			while (rs.next()) {
				sb.append(rs.getLong(1)).append('=').append(rs.getString(2)).append('/').append(rs.getString(3)).append(' ');
			}
		}
		return sb.toString().trim();
	}

	@Test
	public void responseTimeAndEnabledMonitorsGetAnUntrainedModelOnce() throws Exception {
		AdaptiveThresholdUtil util = AdaptiveThresholdUtil.getInstance();
		util.associateAdaptiveThresholdForStatPD(Collections.singletonList("atdev1"));
		util.associateAdaptiveThresholdForStatPD(Collections.singletonList("atdev1"));
		assertEquals("9001=Device/-2", instances());
		// Monitors come as poll ids, lists of them, or PolledData; only CPU has an enabled threshold.
		util.associateAdaptiveThresholdsToMonitors(Arrays.asList(Arrays.asList(9002L, 9003L), 9001L));
		assertEquals("9001=Device/-2 9002=-1/-2", instances());
	}
}
