/*
 * Runs SupportAnalysis as a separate Java process whose working folder is a fresh temporary
 * installation, then opens the single zip left in SupportAnalysis/. It checks which entries the
 * zip holds and the database figures written into it. The child gets this JVM's class path and XML
 * parser setting, plus database settings copied from the test resources. The folder path is kept
 * in a field so cleanUp can delete it afterwards.
 */
package com.adventnet.me.itom.framework.supportanalysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipFile;

import org.junit.After;
import org.junit.Test;

/**
 * The support-analysis program, run on its own in a server folder: it collects the database and process usage
 * into logs/supportAnalysis (with the database size and session counts) and zips the logs and the settings into
 * SupportAnalysis/, leaving out the database settings (they hold the password) and the secured keys (they decrypt the
 * stored API keys).
 */
public class SupportAnalysisTest {

	/**
	 * Temporary installation folder made by the test and removed by cleanUp.
	 */
	private Path home;

	@After
	public void cleanUp() throws Exception {
		try (Stream<Path> s = Files.walk(home)) {
			// Reverse order puts deeper paths first, so each file and subfolder is deleted before
			// the folder that holds it; File.delete leaves folders that are not empty.
			s.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
		}
	}

	@Test
	public void zipsLogsAndSettingsWithoutTheDatabaseSettings() throws Exception {
		home = Files.createTempDirectory("supportzip");
		Files.createDirectories(home.resolve("conf"));
		Files.createDirectories(home.resolve("logs"));
		// The child process needs these settings to reach the database, and the test later checks
		// that they are left out of the zip.
		try (InputStream in = getClass().getClassLoader().getResourceAsStream("conf/database_params.conf")) {
			Files.write(home.resolve("conf/database_params.conf"), in.readAllBytes());
		}
		Files.writeString(home.resolve("conf/serverparameters.conf"), "CHAR_ENCODING=UTF-8\n");
		// One line is enough, since the test only checks that this file's name is absent from the
		// zip.
		Files.writeString(home.resolve("conf/itom_secured_keys.conf"), "ear.Auth_APIKey=k\n");
		Files.writeString(home.resolve("logs/stdout_0.txt"), "started\n");

		String parser = "javax.xml.parsers.DocumentBuilderFactory";
		// The child uses this JVM's java binary, class path and DocumentBuilderFactory property,
		// so it loads the same classes and XML parser; its output and errors both go to out.txt.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				"-D" + parser + "=" + System.getProperty(parser), SupportAnalysis.class.getName()).directory(home.toFile()).redirectErrorStream(true)
				.redirectOutput(home.resolve("out.txt").toFile()).start();
		// waitFor blocks until the child ends, and exit code 0 is required before the zip is read.
		assertEquals(0, p.waitFor());

		File[] zips = home.resolve("SupportAnalysis").toFile().listFiles();
		assertEquals(1, zips.length);
		List<String> entries;
		try (ZipFile zip = new ZipFile(zips[0])) {
			entries = Collections.list(zip.entries()).stream().map(e -> e.getName()).collect(Collectors.toList());
		}
		assertTrue(entries.toString(), entries.containsAll(List.of("logs/stdout_0.txt", "conf/serverparameters.conf", "logs/supportAnalysis/ActiveRunningQueries.csv")));
		assertFalse(entries.toString(), entries.contains("conf/database_params.conf"));
		assertFalse(entries.toString(), entries.contains("conf/itom_secured_keys.conf"));
		Properties details = new Properties();
		try (ZipFile zip = new ZipFile(zips[0])) {
			details.load(zip.getInputStream(zip.getEntry("logs/supportAnalysis/DatabaseDetails.properties")));
		}
		// The size must be digits followed by MB, such as 12 MB, and at least one session must be
		// counted.
		assertTrue(details.toString(), details.getProperty("pgsqlDbSize").matches("\\d+ MB") && Integer.parseInt(details.getProperty("totalSessionCount")) >= 1);
	}
}
