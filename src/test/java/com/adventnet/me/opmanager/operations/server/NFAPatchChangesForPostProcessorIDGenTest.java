/*
 * Runs the IDGen clean-up of NFAPatchChangesForPostProcessor in a temporary root directory set up
 * as a collector. The before method writes nfa.properties with WORKING_MODE=2 and a persistence
 * configuration naming postgres, points PureUtils.rootDir at the folder and sets proType to NFADE.
 * It then seeds IDGen ids 97201 and 97202, of which only 97201 is referenced by NetFlow_Sensor.
 * The test expects 97202 to be moved to IDGen_UnusedBackup and 97201 to be kept.
 */
package com.adventnet.me.opmanager.operations.server;

import static org.junit.Assert.assertEquals;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.nms.util.PureUtils;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Before the probe-ID migration of a DE collector, IDGen IDs that no table uses are backed up and
 * deleted; IDs in use stay.
 */
public class NFAPatchChangesForPostProcessorIDGenTest {

	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	private String rootDir;

	@Before
	public void collectorWithIds() throws Exception {
		// rootDir is a static field, so its value is saved here and put back in restore for the
		// tests that follow.
		rootDir = PureUtils.rootDir;
		Files.write(new File(home.newFolder("conf", "netflow"), "nfa.properties").toPath(), "WORKING_MODE=2\n".getBytes());
		Files.write(new File(home.newFolder("conf", "Persistence"), "persistence-configurations.xml").toPath(),
				"<persistence><configuration name=\"DBName\" value=\"postgres\"/><configuration name=\"StartDBServer\" value=\"false\"/></persistence>".getBytes());
		PureUtils.rootDir = home.getRoot().getAbsolutePath() + File.separator;
		System.setProperty("proType", "NFADE");
		// Rows from an earlier interrupted run are cleared first, backup table included, so the
		// inserts cannot collide and the assertions see only this run's rows.
		sql("DELETE FROM IDGen_UnusedBackup WHERE UNQ_ID IN (97201, 97202)");
		sql("DELETE FROM NetFlow_Sensor WHERE SENSOR_ID = 97201");
		sql("DELETE FROM IDGen WHERE UNQ_ID IN (97201, 97202)");
		sql("INSERT INTO IDGen (UNQ_ID) VALUES (97201), (97202)");
		sql("INSERT INTO NetFlow_Sensor (SENSOR_ID, SENSOR_NAME) VALUES (97201, 'branch sensor')");
	}

	@After
	public void restore() throws Exception {
		// Runs even when the test fails, so the static root and proType never stay pointed at the
		// temporary folder.
		PureUtils.rootDir = rootDir;
		System.clearProperty("proType");
		sql("DELETE FROM NetFlow_Sensor WHERE SENSOR_ID = 97201");
		sql("DELETE FROM IDGen WHERE UNQ_ID IN (97201, 97202)");
		sql("DELETE FROM IDGen_UnusedBackup WHERE UNQ_ID IN (97201, 97202)");
	}

	@Test
	public void unusedIdsAreBackedUpAndRemoved() throws Exception {
		NFAPatchChangesForPostProcessor.getInstance().cleanupOrphanIdsFromIDGenTable();
		assertEquals(List.of("97201"), rows("SELECT UNQ_ID FROM IDGen WHERE UNQ_ID IN (97201, 97202)"));
		assertEquals(List.of("97202"), rows("SELECT UNQ_ID FROM IDGen_UnusedBackup WHERE UNQ_ID IN (97201, 97202)"));
	}

	/**
	 * Opens and closes its own connection for each statement.
	 */
	private static void sql(String s) throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			st.execute(s);
		}
	}

	/**
	 * Collects the first column of every result row as text, in the order the query returns them.
	 */
	private static List<String> rows(String s) throws Exception {
		List<String> rows = new ArrayList<>();
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement(); ResultSet rs = st.executeQuery(s)) {
			while (rs.next()) {
				rows.add(rs.getString(1));
			}
		}
		return rows;
	}
}
