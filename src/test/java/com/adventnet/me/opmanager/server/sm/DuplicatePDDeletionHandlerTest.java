/*
 * Seeds a device of its own type with two graphs, each graph mapped to two polled data rows, runs
 * the duplicate clean-up with an empty argument table, and checks which ids remain in PolledData
 * and in GRAPHTOPOLLMAP. The TestDb helpers run statements against the test database and return
 * single-column results as strings; every seeded row has a fixed id or name, so the after-hook can
 * delete exactly what the test added.
 */
package com.adventnet.me.opmanager.server.sm;

import static org.junit.Assert.assertEquals;
import static testsupport.TestDb.rows;
import static testsupport.TestDb.sql;

import java.util.Hashtable;
import java.util.List;
import org.junit.After;
import org.junit.Test;

/**
 * Of two polled data of one device and graph, the clean-up keeps the older when both are alike; with adaptive
 * thresholds on everywhere it drops the one without thresholds.
 */
public class DuplicatePDDeletionHandlerTest {

	@After
	public void cleanUp() throws Exception {
		// Runs after the test whether it passed or not; the adaptive-threshold setting goes too,
		// so later tests find it absent.
		sql("DELETE FROM GRAPHTOPOLLMAP WHERE POLLID BETWEEN 7901 AND 7904", "DELETE FROM PolledData WHERE ID BETWEEN 7901 AND 7904",
				"DELETE FROM DevicePackage WHERE DEVICETYPE = 't3-type'", "DELETE FROM GRAPHDETAILS WHERE GRAPHID IN (7901, 7902)",
				"DELETE FROM OpManagerObject WHERE NAME = 't3-dp'", "DELETE FROM ManagedObject WHERE MOID = 7901",
				"DELETE FROM SystemSettings WHERE PROPNAME = 'IS_ADAPTIVETHRESHOLDS_ENABLED'");
	}

	@Test
	public void removesOneOfEachDuplicatePair() throws Exception {
		// The setting is deleted before it is inserted so no earlier row of that name remains. In
		// the pair 7901/7902 on graph 7901 neither has a threshold, so the lower id 7901 is
		// expected to stay; in the pair 7903/7904 on graph 7902 only 7903 has a threshold, so 7904
		// is expected to go.
		sql("DELETE FROM SystemSettings WHERE PROPNAME = 'IS_ADAPTIVETHRESHOLDS_ENABLED'",
				"INSERT INTO SystemSettings (PROPNAME, PROPVAL) VALUES ('IS_ADAPTIVETHRESHOLDS_ENABLED', 'true')",
				"INSERT INTO DevicePackage (DEVICETYPEID, DEVICETYPE) VALUES (7901, 't3-type')",
				"INSERT INTO GRAPHDETAILS (GRAPHID, GRAPHNAME) VALUES (7901, 't3-cpu'), (7902, 't3-mem')",
				"INSERT INTO DevicePackageToGraph (DEVICETYPEID, GRAPHID) VALUES (7901, 7901), (7901, 7902)",
				"INSERT INTO ManagedObject (MOID, NAME, TYPE) VALUES (7901, 't3-dp', 't3-type')", "INSERT INTO OpManagerObject (NAME) VALUES ('t3-dp')",
				"INSERT INTO PolledData (ID, NAME, AGENT, THRESHOLD, THRESHOLDLIST) VALUES (7901, 't3-cpu', 't3-dp', false, ''),"
						+ " (7902, 't3-cpu', 't3-dp', false, ''), (7903, 't3-mem', 't3-dp', true, 't3-mem-th'), (7904, 't3-mem', 't3-dp', false, '')",
				"INSERT INTO GRAPHTOPOLLMAP VALUES (7901, 7901), (7901, 7902), (7902, 7903), (7902, 7904)");

		new DuplicatePDDeletionHandler().executeUpdate(new Hashtable());

		// Both tables must lose the same two ids, 7902 and 7904.
		assertEquals(List.of("7901", "7903"), rows("SELECT ID FROM PolledData WHERE ID BETWEEN 7901 AND 7904 ORDER BY ID"));
		assertEquals(List.of("7901", "7903"), rows("SELECT POLLID FROM GRAPHTOPOLLMAP WHERE POLLID BETWEEN 7901 AND 7904 ORDER BY POLLID"));
	}
}
