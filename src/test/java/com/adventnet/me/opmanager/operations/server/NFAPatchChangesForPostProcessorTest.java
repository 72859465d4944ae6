/*
 * Runs addAndUpdateNFACentralTables on a central setup and checks the migration status rows it
 * writes. The before method writes nfa.properties with WORKING_MODE=1 under a temporary root and
 * sets proType to NFADE. It then empties both property tables and seeds collectors -1, 1
 * (internal), 3 and 4. The expected rows are three status parameters, each set to 0, for
 * collectors 3 and 4 only.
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
 * The flow-module patch step on a DE central: every external collector gets its three migration
 * status parameters, not yet started; the internal collector and collector -1 get none.
 */
public class NFAPatchChangesForPostProcessorTest {

	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	private String rootDir;

	@Before
	public void centralWithCollectors() throws Exception {
		rootDir = PureUtils.rootDir;
		File netflowConf = home.newFolder("conf", "netflow");
		Files.write(new File(netflowConf, "nfa.properties").toPath(), "WORKING_MODE=1\n".getBytes());
		PureUtils.rootDir = home.getRoot().getAbsolutePath() + File.separator;
		System.setProperty("proType", "NFADE");
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			// Both tables are emptied rather than filtered by id, so the assertion over all of
			// NFACentral_Properties sees only what this run writes.
			st.execute("DELETE FROM NFACentral_Properties");
			st.execute("DELETE FROM Collector_Properties");
			st.execute("INSERT INTO Collector_Properties (COLLECTOR_ID, IS_INTERNAL_COLL) VALUES (-1, false), (1, true), (3, false), (4, false)");
		}
	}

	@After
	public void restore() {
		// Only the static root and proType are reset; the emptied tables keep what the test wrote.
		PureUtils.rootDir = rootDir;
		System.clearProperty("proType");
	}

	@Test
	public void externalCollectorsGetMigrationStatus() throws Exception {
		NFAPatchChangesForPostProcessor.getInstance().addAndUpdateNFACentralTables();
		List<String> rows = new ArrayList<>();
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement();
				ResultSet rs = st.executeQuery("SELECT COLLECTOR_ID, PARAMETER, PARAMVALUE FROM NFACentral_Properties ORDER BY COLLECTOR_ID, PARAMETER")) {
			while (rs.next()) {
				// Each row is rendered as 'id parameter value'. Ordering by collector and then
				// parameter name fixes the order of the expected list.
				rows.add(rs.getLong(1) + " " + rs.getString(2) + " " + rs.getString(3));
			}
		}
		assertEquals(List.of("3 CENTRAL_ID_INCREMENT_MIGRATION_STATUS 0", "3 COL_DATATABLE_MIGRATION_STATUS 0", "3 SYNC_ALL_CS_CONFIG_STATUS 0",
				"4 CENTRAL_ID_INCREMENT_MIGRATION_STATUS 0", "4 COL_DATATABLE_MIGRATION_STATUS 0", "4 SYNC_ALL_CS_CONFIG_STATUS 0"), rows);
	}
}
