package com.calvodex.opmanager.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import testsupport.ServerRun;
import testsupport.TestDb;

/**
 * The first start of the primary server after a service pack (the upgrade manager's stored status IN_PROGRESS,
 * Patch/upgrade/ppm.props) marks its primary upgraded and writes each element's down minutes of the current day (its
 * own, dependent and parent-down seconds, rounded to whole minutes) to CurrentDownElements, under the element's id.
 */
public class PPMStartUpMigrationHandlerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void cleanUp() throws Exception {
		TestDb.sql("DELETE FROM AvailabilityElementID WHERE ELEMENTID = 99008802", "DELETE FROM TempDownTimeHourly WHERE ELEMENTID = 99008802",
				"DELETE FROM TempParentDownHourly WHERE ELEMENTID = 99008802", "DELETE FROM TempOnHoldHourly WHERE ELEMENTID = 99008802",
				"DELETE FROM CurrentDownElements WHERE MOID = 99008802");
	}

	@Test(timeout = 240000)
	public void firstStartAfterThePackStoresTheDownMinutesOfTheDay() throws Exception {
		cleanUp();
		// a time in the current hour that is after its start (a second after it, or now when that is later)
		String inHour = "GREATEST(date_trunc('hour', LOCALTIMESTAMP) + interval '1 second', LOCALTIMESTAMP)";
		TestDb.sql("INSERT INTO AvailabilityElementID (MOID, ELEMENTID) VALUES (99008801, 99008802)",
				"INSERT INTO TempDownTimeHourly VALUES (99008802, " + inHour + ", 1200)",
				"INSERT INTO TempParentDownHourly VALUES (99008802, " + inHour + ", 630)",
				// on hold is not down time
				"INSERT INTO TempOnHoldHourly VALUES (99008802, " + inHour + ", 3000)");
		File home = tmp.newFolder("home");
		new File(home, "conf").mkdir();
		try (InputStream in = getClass().getClassLoader().getResourceAsStream("conf/database_params.conf")) {
			Files.copy(in, new File(home, "conf/database_params.conf").toPath());
		}
		// as the upgrade manager leaves it while the pack goes in
		File props = new File(home, "Patch/upgrade/ppm.props");
		props.getParentFile().mkdirs();
		Files.writeString(props.toPath(), "PPM_NAME=SP_128610.ppm\nUPGRADE_STATUS=IN_PROGRESS\n");

		ServerRun server = new ServerRun(home, null);
		try {
			String started = server.awaitLine("Server started", 170000);
			assertTrue("server did not start:\n" + started, server.process.isAlive());
			List<String> rows = List.of();
			for (int i = 0; i < 100 && rows.isEmpty(); i++) {
				Thread.sleep(200);
				rows = TestDb.rows("SELECT MOID, DOWNMINUTES FROM CurrentDownElements WHERE MOID = 99008802");
			}
			// (1200 + 630) / 60 = 30.5
			assertEquals(server.output(), List.of("99008802|31"), rows);
			assertTrue(Files.readString(props.toPath()).contains("UPGRADE_STATUS=PRIMARY_UPGRADED"));
			assertTrue("server did not stop", server.stop());
		} finally {
			server.process.destroyForcibly();
		}
	}
}
