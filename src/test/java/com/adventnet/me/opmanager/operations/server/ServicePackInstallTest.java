package com.adventnet.me.opmanager.operations.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static testsupport.TestDb.rows;
import static testsupport.TestDb.sql;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.util.QueryUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * A small service pack of build 128610 installed on build 128590 by the installer (the update manager's command, in a
 * server home of its own): handed over by the update client (Patch/smarttmp.txt), its failover/HA pre-processors run,
 * its files replace the home's, the patch is entered and audited, and its post-processor runs the pack's database
 * migration step; reverted, the migration and the files go back. A pack of an older build than the installed one,
 * whose pre-processor is the upgrade pre-check (PPMPreProcessor), is refused by its build number check and not applied.
 */
public class ServicePackInstallTest {

	private static final String PRE = "<PreProcessor className=\"com.adventnet.me.opmanager.operations.server.FosPpmPreProcessor\"/>"
			+ "<PreProcessor className=\"com.adventnet.me.opmanager.operations.server.ITOMHAPpmPreProcessor\"/>";
	private static final String POST = "<PostProcessor className=\"com.adventnet.me.opmanager.operations.server.PostProcessorWrapperFor12\"/>"
			+ "<PostProcessor className=\"com.adventnet.me.opmanager.operations.server.FosPpmPostProcessor\"/>"
			+ "<PostProcessor className=\"com.adventnet.me.opmanager.operations.server.ITOMHAPpmPostProcessor\"/>";

	private Path home;
	private List<String> buildDetails;

	@Before
	public void setUp() throws Exception {
		home = Files.createTempDirectory("sphome");
		write("html/About.properties", "BUILD_NUMBER=128590\n");
		write("conf/database_params.conf", "databasename=postgres\n");
		write("conf/OpManager/do/UIPages.xml", "<data></data>");
		buildDetails = rows("SELECT BASE_BUILD_VERSION, CURRENT_BUILD_VERSION, BASE_INSTALLED_DATE FROM BuildDetails");
		cleanRows();
		sql("DELETE FROM BuildDetails", "INSERT INTO BuildDetails (BASE_BUILD_VERSION, CURRENT_BUILD_VERSION) VALUES (128100, 128590)",
				"INSERT INTO ManagedObject (MOID, NAME) VALUES (997301, 'sp-switch-97301')",
				"INSERT INTO SnmpNode (NAME, SYSOID) VALUES ('sp-switch-97301', '.1.3.6.1.4.1.11.2.3.7.11.160')",
				"INSERT INTO SwitchStackPortDetails (MOID, PORTINSTANCE, SWITCHINSTANCE) VALUES (997301, '5', '2')");
	}

	private void cleanRows() throws Exception {
		sql("DELETE FROM SwitchStackPortDetails WHERE MOID = 997301", "DELETE FROM ManagedObject WHERE MOID = 997301",
				"DELETE FROM SnmpNode WHERE NAME = 'sp-switch-97301'",
				"DELETE FROM PPMAudit WHERE PATCH_ID IN (SELECT ID FROM InstalledPatchDetails WHERE DESCRIPTION LIKE 'sp-test%')",
				"DELETE FROM InstalledPatchDetails WHERE DESCRIPTION LIKE 'sp-test%'");
	}

	@After
	public void cleanUp() throws Exception {
		cleanRows();
		sql("DELETE FROM BuildDetails");
		for (String r : buildDetails) {
			String[] v = r.split("\\|", -1);
			sql("INSERT INTO BuildDetails VALUES (" + v[0] + ", " + v[1] + ", " + ("null".equals(v[2]) ? "NULL" : "'" + v[2] + "'") + ")");
		}
		try (Stream<Path> s = Files.walk(home)) {
			s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		}
	}

	private Path write(String name, String content) throws Exception {
		Path f = home.resolve(name);
		Files.createDirectories(f.getParent());
		return Files.writeString(f, content);
	}

	/** The pack: inf.xml with the context's steps and files, and the files under BE/. */
	private Path pack(String name, String version, String build, String steps) throws Exception {
		return pack(name, version, build, steps, "SwitchStackPortHPEMigration");
	}

	private Path pack(String name, String version, String build, String steps, String... migrations) throws Exception {
		Path pack = home.resolve("Patch").resolve(name);
		Files.createDirectories(pack.getParent());
		StringBuilder mig = new StringBuilder("<DBMigration>");
		for (String m : migrations) {
			mig.append("<db_migration buildnumber=\"128600\" dbtype=\"postgres\" classname=\"com.adventnet.me.opmanager.tools.confchanges.").append(m).append("\"/>");
		}
		String[][] files = {{"html/About.properties", "BUILD_NUMBER=" + build + "\n"}, {"conf/DBMigration.xml", mig + "</DBMigration>"}};
		StringBuilder inf = new StringBuilder("<Patch productName=\"nms\" productVersion=\"12\" patchVersion=\"" + version
				+ "\" patchDescription=\"sp-test " + build + "\"><Context name=\"BE\">" + steps + "<FileGroup>");
		for (String[] f : files) {
			inf.append("<File name=\"").append(f[0]).append("\"/>");
		}
		inf.append("</FileGroup></Context></Patch>");
		try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(pack))) {
			zip.putNextEntry(new ZipEntry("inf.xml"));
			zip.write(inf.toString().getBytes(StandardCharsets.UTF_8));
			for (String[] f : files) {
				zip.putNextEntry(new ZipEntry("BE/" + f[0]));
				zip.write(f[1].getBytes(StandardCharsets.UTF_8));
			}
		}
		return pack;
	}

	private int installer(String... args) throws Exception {
		List<String> cmd = new java.util.ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				"-Dserver.home=" + home, "-DisAllowDBChanges=true",
				"-Djavax.xml.parsers.DocumentBuilderFactory=com.sun.org.apache.xerces.internal.jaxp.DocumentBuilderFactoryImpl", "com.adventnet.tools.update.installer.UpdateManager"));
		cmd.addAll(List.of(args));
		Process p = new ProcessBuilder(cmd).directory(home.toFile()).redirectErrorStream(true).redirectOutput(home.resolve("installer.log").toFile()).start();
		return p.waitFor();
	}

	@Test
	public void handedOverPackIsInstalledAndReverted() throws Exception {
		pack("SP_128610.ppm", "97301", "128610", PRE + POST);
		write("Patch/smarttmp.txt", "");

		int status = installer();
		assertEquals(Files.readString(home.resolve("installer.log")), 0, status);
		assertEquals(List.of("2.5"), rows("SELECT PORTINSTANCE FROM SwitchStackPortDetails WHERE MOID = 997301"));
		assertEquals(List.of("128590|128610|SUCCESS"), rows("SELECT BUILD_NUMBER, PPM_BUILD_NUMBER, STATUS FROM InstalledPatchDetails WHERE DESCRIPTION = 'sp-test 128610'"));
		assertTrue(rows("SELECT MESSAGE FROM PPMAudit WHERE PATCH_ID IN (SELECT ID FROM InstalledPatchDetails WHERE DESCRIPTION = 'sp-test 128610')")
				.contains("databaseChanges - Completed successfully"));
		assertEquals(List.of("128610"), rows("SELECT CURRENT_BUILD_VERSION FROM BuildDetails"));
		assertEquals("BUILD_NUMBER=128610\n", Files.readString(home.resolve("html/About.properties")));
		assertFalse(Files.exists(home.resolve("Patch/smarttmp.txt")));

		assertEquals(0, installer("-revert", "97301"));
		assertEquals(List.of("5"), rows("SELECT PORTINSTANCE FROM SwitchStackPortDetails WHERE MOID = 997301"));
		assertEquals("BUILD_NUMBER=128590\n", Files.readString(home.resolve("html/About.properties")));
		assertFalse(Files.exists(home.resolve("conf/DBMigration.xml")));
	}

	/**
	 * From an old base (128150) the post-processing runs to its end, with the licence's edition (proType) that the
	 * installer hands on and the shipped database settings: a stored device query of the old device tables rewritten
	 * onto NCMResource, the flow module's schedule (times in ms), its
	 * table updates, its IDGen clean-up, autonomous systems reloaded from the shipped NetFlowASNames.xml and dashboard widgets, the old
	 * Lucene jars kept before the pack replaces lib and moved by the firewall module's steps, the group parameters and the frame-src settings of
	 * serverparameters.conf moved into the database; reverted, the patch is marked FAILURE and the build is the base's again.
	 */
	@Test
	public void packFromAnOldBaseRunsToItsEndAndIsReverted() throws Exception {
		cleanOldBaseRows();
		// what the steps below 128235 and 128319 add (the install adds it again)
		sql("DELETE FROM FaultSettings WHERE PROPNAME IN ('isEventLogMessageFormatter', 'isTrapMessageFormatter')",
				"DELETE FROM Schedule WHERE SCHEDULE_NAME = 'cloudservices'", "DELETE FROM TaskEngine_Task WHERE TASK_NAME = 'cloudservices'");
		sql("UPDATE BuildDetails SET CURRENT_BUILD_VERSION = 128150");
		write("html/About.properties", "BUILD_NUMBER=128150\n");
		SelectQuery oldQuery = new SelectQueryImpl(new Table("NCMDevices"));
		oldQuery.addSelectColumn(new Column("NCMDevices", "*"));
		DataObject stored = new WritableDataObject();
		Row queryRow = QueryUtil.addSelectQueryIntoDO(oldQuery, stored);
		Row rule = new Row("NCMPollingCriteria");
		rule.set("INSTANCE_ID", 997303L);
		rule.set("QUERYID", queryRow.get("QUERYID"));
		stored.addRow(rule);
		DataAccess.add(stored);
		write("conf/serverparameters.conf", "RESTRICT_FRAME_SRC true\nELEMENTS_PER_GROUPCOUNT 500\n");
		// a firewall module in use (an indexed resource and path), its Lucene jar and the pack's Lucene migration files
		sql("INSERT INTO Resources (RESOURCEID, RESOURCENAME) VALUES (997303, 'sp-fw')", "INSERT INTO PathInfo (PATHID, PATH) VALUES (997303, 'sp-fw-index')");
		write("lib/lucene-core.jar", "old lucene");
		write("Patch/97303/BE/PostInstall/lib/LuceneMigrationUtil.jar", "migration");
		write("Patch/97303/BE/PostInstall/troubleshooting/Lucene_DataFetcher.sh", "fetch");
		write("conf/netflow/NetFlowASNames.xml", new String(getClass().getResourceAsStream("/conf/netflow/NetFlowASNames.xml").readAllBytes(), StandardCharsets.UTF_8));
		// the shipped database settings (PostgreSQL of its own: the flow module's IDGen clean-up uses the server's connection)
		try (java.io.InputStream in = getClass().getResourceAsStream("/conf/Persistence/persistence-configurations.xml")) {
			write("conf/Persistence/persistence-configurations.xml", new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		Path pack = pack("SP_128610.ppm", "97303", "128610", POST, "GroupConfParamChanges", "SecurityRecommendationsChanges");
		try {
			int status = installer("-install", pack.toString());
			assertEquals(Files.readString(home.resolve("installer.log")), 0, status);
			assertEquals(List.of("128150|128610|SUCCESS"), rows("SELECT BUILD_NUMBER, PPM_BUILD_NUMBER, STATUS FROM InstalledPatchDetails WHERE DESCRIPTION = 'sp-test 128610'"));
			assertEquals("NCMResource", ((Table) QueryUtil.getSelectQuery((Long) queryRow.get("QUERYID")).getTableList().get(0)).getTableName());
			assertEquals(List.of("DeviceVendor|t"), rows("SELECT s.SCHEDULE_NAME, p.START_DATE > 0 FROM Schedule s JOIN Periodic p ON p.SCHEDULE_ID = s.SCHEDULE_ID"
					+ " WHERE s.SCHEDULE_NAME = 'DeviceVendor'"));
			assertEquals(List.of("500"), rows("SELECT PROPVAL FROM GroupSettings WHERE PROPNAME = 'ELEMENTS_PER_GROUPCOUNT'"));
			assertEquals("old lucene", Files.readString(home.resolve("server/default/indexes/oldJars/lucene-core.jar")));
			assertEquals(1, rows("SELECT CONF_VALUE FROM SystemConfigurations WHERE CONF_NAME = 'luceneUpgrade_Time'").size());
			assertEquals(List.of("15169|GOOGLE|8.8.8.0"), rows("SELECT a.AS_NUMBER, a.AS_NAME, i.START_IP FROM AutonomousSystems a JOIN AS_IPInfo i ON i.AS_NUMBER = a.AS_NUMBER WHERE a.AS_NUMBER = 15169"));
			assertEquals(List.of("Top N Source IN|com.adventnet.netflow.dashboard.TopSourceReports"), rows("SELECT w.WIDGET_NAME, d.CLASSNAME FROM NFAWidget w"
					+ " JOIN NFAWidgetDataSource d ON d.DATASOURCE_ID = w.DATASOURCE_ID WHERE w.WIDGET_ID = 10350"));
			assertEquals("ELEMENTS_PER_GROUPCOUNT 500\n", Files.readString(home.resolve("conf/serverparameters.conf")));

			assertEquals(0, installer("-revert", "97303"));
			assertEquals(List.of("FAILURE"), rows("SELECT STATUS FROM InstalledPatchDetails WHERE DESCRIPTION = 'sp-test 128610'"));
			assertEquals(List.of("128150"), rows("SELECT CURRENT_BUILD_VERSION FROM BuildDetails"));
		} finally {
			cleanOldBaseRows();
			sql("DELETE FROM NCMPollingCriteria WHERE INSTANCE_ID = 997303", "DELETE FROM SelectQuery WHERE QUERYID = " + queryRow.get("QUERYID"));
		}
	}

	/** What the post-processing from an old base adds once (as a database of that base has none of it). */
	private void cleanOldBaseRows() throws Exception {
		sql("DELETE FROM Schedule WHERE SCHEDULE_NAME = 'DeviceVendor'", "DELETE FROM TaskEngine_Task WHERE TASK_NAME = 'DeviceVendor'", "DELETE FROM SecurityRecommendations",
				"UPDATE GroupSettings SET PROPVAL = '2000' WHERE PROPNAME = 'ELEMENTS_PER_GROUPCOUNT'",
				"DELETE FROM System_Properties WHERE PARAMETER IN ('IsSimulatorEnabled', 'DUMP_ASIP_AFTER_PPM', 'NFADE_PROBE_NFA_ID_CHANGE', 'NFADE_CENTRAL_NFA_ID_CHANGE')",
				"DELETE FROM NFAWidgetDataSource", "DELETE FROM AutonomousSystems", "DELETE FROM SystemConfigurations",
				"DELETE FROM FaultSettings WHERE PROPNAME IN ('critical', 'trouble', 'attention', 'servicedown', 'clear', 'info', 'unmanaged')",
				"DELETE FROM Resources WHERE RESOURCEID = 997303", "DELETE FROM PathInfo WHERE PATHID = 997303");
	}

	/**
	 * A refusal of the pre-checks tells its reason: in a home that was cold-started (on an external database, its stop
	 * script and archiver in place) the system checks pass and so does the check that the pack was extracted; the licence without
	 * maintenance refuses it.
	 */
	@Test
	public void preCheckRefusalTellsItsReason() throws Exception {
		write("conf/startup_status.properties", "");
		write("bin/stopPgSQL.sh", "#!/bin/sh\n");
		write("tools/archiver/linux/x86-64/7zzs", "archiver");
		write("conf/Persistence/persistence-configurations.xml", "<persistence-configurations><configuration name=\"DBName\" value=\"postgres\"/>"
				+ "<configuration name=\"StartDBServer\" value=\"false\"/></persistence-configurations>");
		Path pack = pack("SP_128610.ppm", "97304", "128610", "<PreProcessor className=\"com.adventnet.me.opmanager.operations.server.ITOMPreProcessorWrapper\"/>" + POST);

		assertNotEquals(0, installer("-install", pack.toString()));
		String log = Files.readString(home.resolve("installer.log"));
		assertTrue(log, log.contains("errorCode=1503") && log.contains("The licence has no annual maintenance and support.\n\nSolution:\nApply a licence"));
		assertFalse(log.contains("could not be completed"));
		assertEquals("BUILD_NUMBER=128590\n", Files.readString(home.resolve("html/About.properties")));
	}

	@Test
	public void olderPackIsRefusedByThePreChecks() throws Exception {
		// build 128500 is not newer than the installed 128590
		Path pack = pack("SP_128500.ppm", "97302", "128500", "<PreProcessor className=\"com.adventnet.me.opmanager.operations.server.ITOMPreProcessorWrapper\"/>" + POST);

		assertNotEquals(0, installer("-install", pack.toString()));
		assertTrue(Files.readString(home.resolve("installer.log")).contains("errorCode=1102"));
		assertEquals("BUILD_NUMBER=128590\n", Files.readString(home.resolve("html/About.properties")));
		assertEquals(List.of(), rows("SELECT STATUS FROM InstalledPatchDetails WHERE DESCRIPTION = 'sp-test 128500'"));
		assertEquals(List.of("5"), rows("SELECT PORTINSTANCE FROM SwitchStackPortDetails WHERE MOID = 997301"));
	}
}
