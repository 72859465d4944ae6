/*
 * Seeds five polled-data rows (IDs 9501 to 9505), two thresholds and some threshold mappings, runs
 * the revert handler once, and checks each row's threshold flag and list and the mappings left.
 * cleanUp removes that ID range and the sf5- thresholds. The test also calls it first, so
 * leftovers from an aborted run cannot skew the result.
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
 * Polled data listing an adaptive threshold without an ATDetails row lose their thresholds, and their Device/Packet_Loss
 * threshold mappings go; data with an ATDetails row, plain thresholds or the name 'stat' stay.
 */
public class AdaptiveThresholdsRevertHandlerTest {

	@After
	public void cleanUp() throws Exception {
		sql("DELETE FROM ATDetails WHERE POLLID BETWEEN 9501 AND 9505", "DELETE FROM POLLTOTHRESHOLDMAP WHERE POLLID BETWEEN 9501 AND 9505",
				"DELETE FROM PolledData WHERE ID BETWEEN 9501 AND 9505", "DELETE FROM ThresholdObjects WHERE NAME LIKE 'sf5-%'");
	}

	@Test
	public void clearsStaleAdaptiveThresholds() throws Exception {
		cleanUp();
		// sf5-at is adaptive and sf5-plain is not; among the rows, only 9503 has an ATDetails row.
		sql("INSERT INTO ThresholdObjects (NAME, IS_AT_ENABLED) VALUES ('sf5-at', true)", "INSERT INTO ThresholdObjects (NAME, IS_AT_ENABLED) VALUES ('sf5-plain', false)",
				"INSERT INTO PolledData (ID, NAME, THRESHOLD, THRESHOLDLIST) VALUES (9501, 'CPU', true, 'sf5-plain,sf5-at')",
				"INSERT INTO PolledData (ID, NAME, THRESHOLD, THRESHOLDLIST) VALUES (9502, 'Mem', true, 'sf5-plain')",
				"INSERT INTO PolledData (ID, NAME, THRESHOLD, THRESHOLDLIST) VALUES (9503, 'Disk', true, 'sf5-at')",
				"INSERT INTO ATDetails (POLLID, INSTANCE, MODEL_ID) VALUES (9503, 'x', '3')",
				"INSERT INTO PolledData (ID, NAME, THRESHOLD, THRESHOLDLIST) VALUES (9504, 'stat', true, 'sf5-at')",
				"INSERT INTO PolledData (ID, NAME, THRESHOLD, THRESHOLDLIST) VALUES (9505, 'ResponseTime', false, '')",
				"INSERT INTO POLLTOTHRESHOLDMAP (POLLID, THRESHOLDNAME, INSTANCE) VALUES (9505, 'sf5-at', 'Device')",
				"INSERT INTO POLLTOTHRESHOLDMAP (POLLID, THRESHOLDNAME, INSTANCE) VALUES (9505, 'sf5-at', 'eth0')",
				"INSERT INTO POLLTOTHRESHOLDMAP (POLLID, THRESHOLDNAME, INSTANCE) VALUES (9503, 'sf5-at', 'Device')");
		new AdaptiveThresholdsRevertHandler().executeUpdate(new Hashtable());
		// 9501 loses its whole list, sf5-plain included, and THRESHOLD becomes false, because
		// sf5-at is in it. 9502 lists only the plain one; 9503 and 9504 stay through ATDetails and
		// the name stat; 9505 was empty already.
		assertEquals(List.of("9501|f|", "9502|t|sf5-plain", "9503|t|sf5-at", "9504|t|sf5-at", "9505|f|"),
				rows("SELECT ID, THRESHOLD, THRESHOLDLIST FROM PolledData WHERE ID BETWEEN 9501 AND 9505 ORDER BY ID"));
		// 9505's Device mapping is removed and its eth0 one kept; 9503's Device mapping stays
		// because 9503 has an ATDetails row.
		assertEquals(List.of("9503|Device", "9505|eth0"), rows("SELECT POLLID, INSTANCE FROM POLLTOTHRESHOLDMAP WHERE POLLID BETWEEN 9501 AND 9505 ORDER BY POLLID"));
	}
}
