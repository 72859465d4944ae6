/*
 * Drives PostProcessorWrapperFor12 install and revert against a temporary server home and the test
 * database. patch seeds a build 128590 record, a switch with one stack port and a STARTED
 * InstalledPatchDetails row. It also writes the files the step reads, among them
 * BuildProps.properties carrying that row's ID and a DBMigration.xml naming one migration class at
 * build 128600. Each test then checks the port instance, the build record or the patch status.
 * cleanUp restores system properties, output streams, the captured BuildDetails and the flag rows,
 * and deletes both directory trees.
 */
package com.adventnet.me.opmanager.operations.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testsupport.TestDb.rows;
import static testsupport.TestDb.sql;

import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;
import java.util.stream.Stream;
import org.junit.After;
import org.junit.Test;

/**
 * A patch installed through the update manager's post-process step (PostProcessorWrapperFor12) in a temporary server
 * home: the patch's database migration (DBMigration.xml) runs, its UI pages are loaded, the new build is recorded in
 * BuildDetails and the patch as a success, and the trap settings file the build drops is removed. Reverting it with
 * database changes allowed takes the migration back.
 */
public class OpmPatchPostProcessorTest {

	/**
	 * Created and published through server.home and server.dir once per class, before any instance
	 * exists. The per-instance snapshot in before is therefore taken after this, so restoring it
	 * keeps both properties. cleanUp deletes the directory's contents after each test, and write
	 * recreates the folders it needs.
	 */
	private static final Path HOME;

	static {
		try {
			HOME = Files.createTempDirectory("ppmhome");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		System.setProperty("server.home", HOME.toString());
		System.setProperty("server.dir", HOME.toString());
	}

	/** The update manager keeps the old build's files under Patch/<patch version> of its working directory. */
	private final Path oldBuild = Paths.get("Patch", "97201");

	/**
	 * Snapshot restored in cleanUp, which drops properties a test sets, such as isAllowDBChanges.
	 */
	private final Properties before = (Properties) System.getProperties().clone();

	/**
	 * The original streams are kept so cleanUp can put them back if the step replaces them.
	 */
	private final PrintStream out = System.out;

	private final PrintStream err = System.err;

	/**
	 * BuildDetails as it was before patch replaced it. Each row is text with fields separated by
	 * '|', which cleanUp splits to reinsert it.
	 */
	private List<String> buildDetails;

	/**
	 * Empty when no regenerateSQL row existed before the test; cleanUp then deletes any such row
	 * the step added.
	 */
	private List<String> regenerateSql;

	/**
	 * Empty when no isFreshStart row existed before the test; cleanUp then deletes any such row
	 * the step added.
	 */
	private List<String> freshStart;

	@After
	public void cleanUp() throws Exception {
		System.setProperties(before);
		System.setOut(out);
		System.setErr(err);
		sql("DELETE FROM SwitchStackPortDetails WHERE MOID = 997201", "DELETE FROM ManagedObject WHERE MOID = 997201",
				"DELETE FROM SnmpNode WHERE NAME = 'ppm-switch-97201'", "DELETE FROM UIPages WHERE PAGE_ID = 997201",
				"DELETE FROM InstalledPatchDetails WHERE BUILD_NUMBER = 97201", "DELETE FROM BuildDetails",
				"DELETE FROM GRAPHTOPOLLMAP WHERE GRAPHID = 997201", "DELETE FROM PolledData WHERE AGENT = 'ppm-dup-97201'",
				"DELETE FROM DevicePackageToGraph WHERE GRAPHID = 997201", "DELETE FROM GRAPHDETAILS WHERE GRAPHID = 997201",
				"DELETE FROM DevicePackage WHERE DEVICETYPEID = 997201", "DELETE FROM OpManagerObject WHERE NAME = 'ppm-dup-97201'",
				"DELETE FROM ManagedObject WHERE MOID = 997202");
		// The -1 split limit keeps a trailing empty field, so v[2] exists even for an empty date.
		// A date read back as the text null is reinserted as SQL NULL.
		for (String r : buildDetails) {
			String[] v = r.split("\\|", -1);
			sql("INSERT INTO BuildDetails VALUES (" + v[0] + ", " + v[1] + ", " + ("null".equals(v[2]) ? "NULL" : "'" + v[2] + "'") + ")");
		}
		if (regenerateSql.isEmpty()) {
			sql("DELETE FROM SystemConfigurations WHERE CONF_NAME = 'regenerateSQL'");
		}
		if (freshStart.isEmpty()) {
			sql("DELETE FROM DBPrepopulatedDetails WHERE MODULE_NAME = 'isFreshStart'");
		}
		// Paths are sorted deepest first so each directory is already empty when it is deleted.
		// oldBuild is relative to the working directory, and its parent Patch folder is removed
		// afterwards.
		for (Path dir : new Path[] {HOME, oldBuild}) {
			try (Stream<Path> s = Files.walk(dir)) {
				s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
			}
		}
		oldBuild.getParent().toFile().delete();
	}

	/** The installed build 128590 being patched to 128610, whose DB migration prefixes a non-Cisco stack port. */
	private void patch(String portInstance) throws Exception {
		// Captured before the DELETE below so cleanUp can restore the table.
		buildDetails = rows("SELECT BASE_BUILD_VERSION, CURRENT_BUILD_VERSION, BASE_INSTALLED_DATE FROM BuildDetails");
		regenerateSql = rows("SELECT CONF_VALUE FROM SystemConfigurations WHERE CONF_NAME = 'regenerateSQL'");
		freshStart = rows("SELECT MODULE_NAME FROM DBPrepopulatedDetails WHERE MODULE_NAME = 'isFreshStart'");
		// The port of switch 997201 starts as portInstance. The install tests pass '5' and expect
		// '2.5', with SWITCHINSTANCE 2 prefixed; the revert test starts from '2.5' and expects
		// '5'.
		sql("DELETE FROM BuildDetails", "INSERT INTO BuildDetails (BASE_BUILD_VERSION, CURRENT_BUILD_VERSION) VALUES (128100, 128590)",
				"INSERT INTO ManagedObject (MOID, NAME) VALUES (997201, 'ppm-switch-97201')",
				"INSERT INTO SnmpNode (NAME, SYSOID) VALUES ('ppm-switch-97201', '.1.3.6.1.4.1.11.2.3.7.11.160')",
				"INSERT INTO SwitchStackPortDetails (MOID, PORTINSTANCE, SWITCHINSTANCE) VALUES (997201, '" + portInstance + "', '2')",
				"INSERT INTO InstalledPatchDetails (BUILD_NUMBER, PPM_BUILD_NUMBER, STATUS) VALUES (97201, 128610, 'STARTED')");
		// This generated ID, written into BuildProps.properties, is what ties the step to the
		// seeded patch row.
		String patchId = rows("SELECT ID FROM InstalledPatchDetails WHERE BUILD_NUMBER = 97201").get(0);
		write(HOME.resolve("Patch/BuildProps.properties"), "PATCH_ID=" + patchId + "\n");
		// The old build's About.properties under Patch/97201/BE holds 128590 and the home's holds
		// 128610, so the migration entry at 128600 lies between them.
		write(oldBuild.resolve("BE/html/About.properties"), "BUILD_NUMBER=128590\n");
		write(HOME.resolve("html/About.properties"), "BUILD_NUMBER=128610\n");
		write(HOME.resolve("conf/database_params.conf"), "databasename=postgres\n");
		write(HOME.resolve("conf/DBMigration.xml"), "<DBMigration><db_migration buildnumber=\"128600\" dbtype=\"postgres\""
				+ " classname=\"com.adventnet.me.opmanager.tools.confchanges.SwitchStackPortHPEMigration\"/></DBMigration>");
		write(HOME.resolve("conf/OpManager/do/UIPages.xml"), "<data><UIPages PAGE_ID=\"997201\" NAME=\"ppm-page\"/></data>");
	}

	@Test
	public void installRunsTheMigrationAndRecordsTheBuild() throws Exception {
		patch("5");
		// Created only so the test can check that the install removes it.
		Path trapConf = write(HOME.resolve("conf/OpManager/trapport.conf"), "162\n");
		// ConfFileChanges.xml points at ppm-changes.xml, whose one change class the test expects
		// to turn on compression for the server.xml connector.
		write(HOME.resolve("conf/ConfFileChanges.xml"), "<ConfFileChanges><conf_changes buildnumber=\"128600\" confile=\"ppm-changes.xml\"/></ConfFileChanges>");
		write(HOME.resolve("conf/ppm-changes.xml"), "<changes><change classname=\"com.adventnet.me.opmanager.tools.confchanges.ServerXmlCompressionChanges\"/></changes>");
		Files.createDirectories(oldBuild.resolve("BE/conf"));
		Path serverXml = write(HOME.resolve("conf/server.xml"), "<Server><Service><Connector port=\"8060\"/></Service></Server>");
		Properties p = new Properties();
		p.setProperty("patchversion", "97201");

		PostProcessorWrapperFor12 step = new PostProcessorWrapperFor12();
		int status = step.install(p);

		// The step's error message is the assertion text, so a non-zero status reports why the
		// install failed.
		assertEquals(step.getErrorMsg(), 0, status);
		assertEquals(List.of("2.5"), rows("SELECT PORTINSTANCE FROM SwitchStackPortDetails WHERE MOID = 997201"));
		assertEquals(List.of("ppm-page"), rows("SELECT NAME FROM UIPages WHERE PAGE_ID = 997201"));
		assertEquals(List.of("128610"), rows("SELECT CURRENT_BUILD_VERSION FROM BuildDetails"));
		assertEquals(List.of("SUCCESS"), rows("SELECT STATUS FROM InstalledPatchDetails WHERE BUILD_NUMBER = 97201"));
		assertFalse(Files.exists(trapConf));
		assertTrue(Files.readString(serverXml).contains("compression=\"on\""));
	}

	/** A migration step that cannot run fails the install, and the patch is not recorded as a success. */
	@Test
	public void failedMigrationFailsTheInstall() throws Exception {
		patch("5");
		// Replaces the migration list with a class name the test expects the step cannot run.
		write(HOME.resolve("conf/DBMigration.xml"), "<DBMigration><db_migration buildnumber=\"128600\" dbtype=\"postgres\""
				+ " classname=\"com.adventnet.me.opmanager.tools.confchanges.PpmMissingMigration97201\"/></DBMigration>");
		Properties p = new Properties();
		p.setProperty("patchversion", "97201");

		assertEquals(1, new PostProcessorWrapperFor12().install(p));
		// The patch stays STARTED and the current build stays 128590, so a failed migration moves
		// neither record forward.
		assertEquals(List.of("STARTED"), rows("SELECT STATUS FROM InstalledPatchDetails WHERE BUILD_NUMBER = 97201"));
		assertEquals(List.of("128590"), rows("SELECT CURRENT_BUILD_VERSION FROM BuildDetails"));
	}

	/** The shipped DBMigration.xml, a pack going onto the shipped build 1: of two polls of one graph of a device, the newer goes. */
	@Test
	public void shippedMigrationRemovesADuplicatePoll() throws Exception {
		patch("5");
		// The classpath copy of DBMigration.xml replaces the one patch wrote.
		try (java.io.InputStream in = getClass().getResourceAsStream("/conf/DBMigration.xml")) {
			Files.copy(in, HOME.resolve("conf/DBMigration.xml"), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		}
		// Two polls, 997211 and 997212, of the same graph on one device. The expectation keeps the
		// lower id, 997211, in both PolledData and GRAPHTOPOLLMAP.
		sql("INSERT INTO ManagedObject (MOID, NAME, TYPE) VALUES (997202, 'ppm-dup-97201', 'ppm-type-97201')",
				"INSERT INTO OpManagerObject (NAME) VALUES ('ppm-dup-97201')",
				"INSERT INTO DevicePackage (DEVICETYPEID, DEVICETYPE) VALUES (997201, 'ppm-type-97201')",
				"INSERT INTO GRAPHDETAILS (GRAPHID, GRAPHNAME) VALUES (997201, 'ppm-cpu-97201')",
				"INSERT INTO DevicePackageToGraph (DEVICETYPEID, GRAPHID) VALUES (997201, 997201)",
				"INSERT INTO PolledData (ID, NAME, AGENT, THRESHOLD) VALUES (997211, 'ppm-cpu-97201', 'ppm-dup-97201', FALSE), (997212, 'ppm-cpu-97201', 'ppm-dup-97201', FALSE)",
				"INSERT INTO GRAPHTOPOLLMAP (GRAPHID, POLLID) VALUES (997201, 997211), (997201, 997212)");
		// the post-processor's migration run (doDataBaseMigration), from the shipped first build
		new DatabaseMigration().updateChanges(1, "postgres");
		assertEquals(List.of("997211"), rows("SELECT ID FROM PolledData WHERE AGENT = 'ppm-dup-97201'"));
		assertEquals(List.of("997211"), rows("SELECT POLLID FROM GRAPHTOPOLLMAP WHERE GRAPHID = 997201"));
	}

	@Test
	public void revertTakesTheMigrationBack() throws Exception {
		// The port already carries the migrated value, so the revert has a change to take back.
		patch("2.5");
		// Set only for this test; restoring the snapshot in cleanUp removes it again.
		System.setProperty("isAllowDBChanges", "true");
		Properties p = new Properties();
		p.setProperty("patchversion", "97201");

		PostProcessorWrapperFor12 step = new PostProcessorWrapperFor12();
		int status = step.revert(p);

		assertEquals(step.getErrorMsg(), 0, status);
		assertEquals(List.of("5"), rows("SELECT PORTINSTANCE FROM SwitchStackPortDetails WHERE MOID = 997201"));
	}

	/**
	 * Parent folders are created first because cleanUp empties the home after each test. The
	 * written path is returned for later checks.
	 */
	private static Path write(Path f, String content) throws Exception {
		Files.createDirectories(f.getParent());
		return Files.writeString(f, content);
	}
}
