package com.adventnet.me.itom.framework.fos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static testsupport.TestDb.rows;
import static testsupport.TestDb.sql;

import com.adventnet.nms.util.FileConstants;
import com.adventnet.nms.util.PureUtils;
import com.zoho.mickey.ha.HAImpl;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import testsupport.TestConf;

/**
 * Shared-folder migration of a failover pair on Linux: the shared folder (host:/dir in FOSParams) is mounted under
 * fos_share by sshfs; here a link to a temp dir stands for that mount. Folders of itom_fos.conf are copied into it
 * and their status kept in SFMigrationDetails.
 */
public class SharedFolderMigrationTest {

	private static final String A = "fostest_sf_a", B = "fostest_sf_b";

	private static Path shared;

	private static File mount;

	@BeforeClass
	public static void setUp() throws Exception {
		shared = Files.createTempDirectory("fostestsf");
		mount = new File(FileConstants.FOS_LINUX_LOCAL_SHARE_DIR, shared.getFileName().toString());
		mount.getParentFile().mkdirs();
		Files.createSymbolicLink(mount.toPath(), shared);
		Files.createDirectories(Path.of(PureUtils.rootDir, A, "sub"));
		Files.writeString(Path.of(PureUtils.rootDir, A, "sub", "f.txt"), "model");
		TestConf.put("module-startstop-processors.xml", "<processors><processor class=\"" + HAImpl.class.getName() + "\"/></processors>");
		TestConf.put("itom_fos.conf", "shared.folder.resources=" + A + "," + B + "\nshared.folder.resources.ppm=" + A + "\n");
		sql("DELETE FROM FOSParams WHERE ID = 990101", "DELETE FROM InstalledPatchDetails WHERE ID = 990101",
				"INSERT INTO FOSParams VALUES (990101, 'SHARED_FOLDER_PATH', 'localhost:" + shared + "')",
				"INSERT INTO InstalledPatchDetails (ID, BUILD_NUMBER, STATUS) VALUES (990101, 128000, 'SUCCESS')");
	}

	@Before
	@After
	public void cleanRows() throws Exception {
		sql("DELETE FROM SFMigrationDetails WHERE FOLDERNAME IN ('" + A + "', '" + B + "')",
				"DELETE FROM StartUpMigrationStatus WHERE MIGRATIONTYPE = 'SharedFolder'");
		delete(shared.resolve(A));
	}

	private static void delete(Path p) throws Exception {
		if (Files.exists(p)) {
			try (Stream<Path> s = Files.walk(p)) {
				s.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
			}
		}
	}

	@AfterClass
	public static void cleanUp() throws Exception {
		sql("DELETE FROM FOSParams WHERE ID = 990101", "DELETE FROM InstalledPatchDetails WHERE ID = 990101");
		TestConf.removeAll();
		mount.delete();
		mount.getParentFile().delete();
		delete(shared);
		delete(Path.of(PureUtils.rootDir, A));
	}

	/** A start (its run line) after an interrupted migration copies the folder left in progress and marks the migration done. */
	@Test
	public void startupResumesTheInterruptedFolder() throws Exception {
		sql("INSERT INTO SFMigrationDetails (FOLDERNAME, STATUS) VALUES ('" + A + "', 3), ('" + B + "', 0)");
		// as the start runs it (its run line names the method): on a failover pair the migration thread starts
		String[] line = com.adventnet.mfw.StartupSettings.get("run").stream().filter(r -> r[1].equals(StartUpSFMigrationHandler.class.getName())).findFirst().orElse(null);
		Thread migration = (Thread) Class.forName(line[1]).getDeclaredConstructor().newInstance();
		Class.forName(line[1]).getMethod(line[2]).invoke(migration);
		migration.join(60000);
		assertEquals("model", Files.readString(shared.resolve(A + "/sub/f.txt")));
		assertEquals(List.of(A + "|0|Success :: Robocopy error code is 1", B + "|0|null"),
				rows("SELECT FOLDERNAME, STATUS, COMMENTS FROM SFMigrationDetails WHERE FOLDERNAME IN ('" + A + "', '" + B + "') ORDER BY 1"));
		assertEquals(List.of("0"), rows("SELECT STATUS FROM StartUpMigrationStatus WHERE MIGRATIONTYPE = 'SharedFolder'"));
	}

	/** The full migration first reaches the shared host over SSH; without it nothing is copied and all stay "not migrated". */
	@Test
	public void migrationStopsWhenTheShareCannotBeReached() throws Exception {
		assertFalse(new SharedFolderMigrationHandler().startSharedFolderMigration());
		assertFalse(shared.resolve(A).toFile().exists());
		assertEquals(List.of(A + "|4", B + "|4"), rows("SELECT FOLDERNAME, STATUS FROM SFMigrationDetails WHERE FOLDERNAME IN ('" + A + "', '" + B + "') ORDER BY 1"));
	}
}
