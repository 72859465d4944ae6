/*
 * Runs SupportAnalysisUtil.createZipOfSupportAnalysis against a temporary server.home and checks
 * the zip's folder, its entries and the WhitelistedFiles row recorded for it. The static block
 * creates the folder and sets the property before any test method runs. The test keeps the zip's
 * file name in zipName so the @After method can delete that row and then the whole temporary tree.
 */
package com.adventnet.me.opmanager.server.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testsupport.TestDb.sql;

import com.adventnet.db.api.RelationalAPI;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipFile;

import org.junit.After;
import org.junit.Test;

import testsupport.TestConf;

/**
 * The support-analysis file of the running server: the scheduler and server health report and a thread dump
 * go into logs/supportAnalysis, which is zipped with the logs and settings (not the database settings) into
 * SupportAnalysis/; the zip is whitelisted by System.
 */
public class SupportAnalysisUtilTest {

	private static final Path HOME;

	static {
		try {
			HOME = Files.createTempDirectory("supportutil");
		} catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		}
		// Set in the static initializer, so the property is in place before the first call into
		// the code under test.
		System.setProperty("server.home", HOME.toString());
	}

	private String zipName;

	@After
	public void cleanUp() throws Exception {
		// zipName is null if the test fails before the zip exists; string concatenation then puts
		// the word null into the query.
		sql("DELETE FROM WhitelistedFiles WHERE FILENAME = '" + zipName + "'");
		try (Stream<Path> s = Files.walk(HOME)) {
			// Reverse order lists each child before its parent directory, so every directory is
			// already empty when its delete runs, and HOME itself goes last.
			s.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
		}
	}

	@Test
	public void zipsTheHealthReportAndThreadDump() throws Exception {
		// The logs folder has to exist before the zip is made.
		Files.createDirectories(HOME.resolve("logs"));
		// Runs before the zip is made, so the check below that conf/database_params.conf is absent
		// has something to exclude.
		TestConf.putDatabaseParams();
		// The returned path is relative to HOME, as the resolve below uses it.
		String path = SupportAnalysisUtil.getInstance().createZipOfSupportAnalysis(false, true);
		File zip = HOME.resolve(path).toFile();
		zipName = zip.getName();
		assertEquals(HOME.resolve("SupportAnalysis").toFile(), zip.getParentFile());
		List<String> entries;
		try (ZipFile z = new ZipFile(zip)) {
			entries = Collections.list(z.entries()).stream().map(e -> e.getName()).collect(Collectors.toList());
		}
		assertTrue(entries.toString(), entries.contains("logs/supportAnalysis/SchedulerHealthReport.txt"));
		assertTrue(entries.toString(), entries.stream().anyMatch(e -> e.startsWith("logs/supportAnalysis/threaddump_")));
		assertFalse(entries.toString(), entries.contains("conf/database_params.conf"));
		try (Connection c = RelationalAPI.getInstance().getConnection();
				PreparedStatement ps = c.prepareStatement("SELECT STATUS, ADDEDBY, CHECKSUM FROM WhitelistedFiles WHERE FILENAME = ?")) {
			ps.setString(1, zipName);
			try (ResultSet rs = ps.executeQuery()) {
				assertTrue(rs.next());
				assertEquals("Whitelisted", rs.getString(1));
				assertEquals("System", rs.getString(2));
				// Only the checksum's length of 64 is checked, not its value.
				assertEquals(64, rs.getString(3).length());
			}
		}
	}
}
