/*
 * Seeds four polled-data rows (IDs 9401 to 9404) and two thresholds, runs the fix once, and reads
 * back the ATDetails rows of that range. cleanUp removes that range and the t3b- thresholds; it is
 * also called at the start so an earlier run's rows do not count.
 */
package com.adventnet.me.opmanager.tools.confchanges;

import static org.junit.Assert.assertEquals;
import static testsupport.TestDb.rows;
import static testsupport.TestDb.sql;

import java.util.Hashtable;
import java.util.List;
import org.junit.After;
import org.junit.Test;

/**
 * Polled data with an adaptive threshold but no ATDetails row get one: "Device" through POLLTOTHRESHOLDMAP, "-1" through
 * their threshold list; data of thresholds without adaptive thresholds and data already in ATDetails are left.
 */
public class AdaptiveThresholdsStaleEntryFixTest {

	@After
	public void cleanUp() throws Exception {
		sql("DELETE FROM ATDetails WHERE POLLID BETWEEN 9401 AND 9404", "DELETE FROM POLLTOTHRESHOLDMAP WHERE POLLID BETWEEN 9401 AND 9404",
				"DELETE FROM PolledData WHERE ID BETWEEN 9401 AND 9404", "DELETE FROM ThresholdObjects WHERE NAME LIKE 't3b-%'");
	}

	@Test
	public void addsMissingEntries() throws Exception {
		cleanUp();
		// 9401 reaches t3b-at only through a Device mapping, 9402 lists it after the plain
		// threshold, 9403 lists only the plain one, and 9404 already has an ATDetails row.
		sql("INSERT INTO ThresholdObjects (NAME, IS_AT_ENABLED) VALUES ('t3b-at', true)", "INSERT INTO ThresholdObjects (NAME, IS_AT_ENABLED) VALUES ('t3b-plain', false)",
				"INSERT INTO PolledData (ID, NAME, THRESHOLD, THRESHOLDLIST) VALUES (9401, 'ResponseTime', false, '')",
				"INSERT INTO POLLTOTHRESHOLDMAP (POLLID, THRESHOLDNAME, INSTANCE) VALUES (9401, 't3b-at', 'Device')",
				"INSERT INTO PolledData (ID, NAME, THRESHOLD, THRESHOLDLIST) VALUES (9402, 'CPU', true, 't3b-plain,t3b-at')",
				"INSERT INTO PolledData (ID, NAME, THRESHOLD, THRESHOLDLIST) VALUES (9403, 'Mem', true, 't3b-plain')",
				"INSERT INTO PolledData (ID, NAME, THRESHOLD, THRESHOLDLIST) VALUES (9404, 'Disk', true, 't3b-at')",
				"INSERT INTO ATDetails (POLLID, INSTANCE, MODEL_ID) VALUES (9404, 'x', '3')");
		new AdaptiveThresholdsStaleEntryFix().executeUpdate(new Hashtable());
		// New rows get MODEL_ID -2, forecast value and time -1, and false-alarm count 0; 9403 gets
		// no row, and 9404 keeps its instance x and model 3 with no second row.
		assertEquals(List.of("9401|Device|-2|-1|-1|0", "9402|-1|-2|-1|-1|0", "9404|x|3|null|null|0"),
				rows("SELECT POLLID, INSTANCE, MODEL_ID, FORECAST_VALUE, LASTFORECAST_TIME, FALSEALARM_COUNT FROM ATDetails WHERE POLLID BETWEEN 9401 AND 9404 ORDER BY POLLID"));
	}
}
