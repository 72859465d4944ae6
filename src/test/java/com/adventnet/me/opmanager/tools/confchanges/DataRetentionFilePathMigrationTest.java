/*
 * Seeds one slash-separated and one backslash-separated archived file path, runs the step once,
 * and reads both paths back.
 */
package com.adventnet.me.opmanager.tools.confchanges;

import static org.junit.Assert.assertEquals;
import static testsupport.TestDb.rows;
import static testsupport.TestDb.sql;

import java.util.Hashtable;
import java.util.List;
import org.junit.After;
import org.junit.Test;

/** The patch step makes the archived files' paths relative, starting at their last DataRetention folder. */
public class DataRetentionFilePathMigrationTest {

	@After
	public void cleanUp() throws Exception {
		sql("DELETE FROM DataArchiveHistoricFiles WHERE ID IN (7301, 7302)");
	}

	@Test
	public void pathsStartAtTheLastDataRetentionFolder() throws Exception {
		// The second path holds DataRetention twice; the Java escapes leave single backslashes in
		// the stored text.
		sql("INSERT INTO DataArchiveHistoricFiles (ID, LOOKUPTABLENAME, FILE_PATH) VALUES (7301, 'CPUDATA', '/opt/nms/DataRetention/cpu_1.zip')",
				"INSERT INTO DataArchiveHistoricFiles (ID, LOOKUPTABLENAME, FILE_PATH) VALUES (7302, 'MEMDATA', 'C:\\nms\\DataRetention\\old\\DataRetention\\mem_1.zip')");

		new DataRetentionFilePathMigration().executeUpdate(new Hashtable());

		// The first path is cut at its only DataRetention; the second is cut at the later one,
		// dropping old, and keeps its backslashes.
		assertEquals(List.of("7301|CPUDATA|DataRetention/cpu_1.zip", "7302|MEMDATA|DataRetention\\mem_1.zip"),
				rows("SELECT ID, LOOKUPTABLENAME, FILE_PATH FROM DataArchiveHistoricFiles WHERE ID IN (7301, 7302) ORDER BY ID"));
	}
}
