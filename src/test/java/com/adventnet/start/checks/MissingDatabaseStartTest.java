package com.adventnet.start.checks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import testsupport.ServerRun;

/**
 * A start whose database does not exist is taken over by the database start-up check: it works out
 * the cause (the PostgreSQL start failure), shows it on the maintenance page, starts the watchdog
 * that waits for the database, and the server still stops on its shutdown line.
 */
public class MissingDatabaseStartTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test(timeout = 180000)
	public void missingDatabaseShowsItsCauseAndWaitsForIt() throws Exception {
		File home = tmp.newFolder("home");
		new File(home, "conf").mkdir();
		String params;
		try (InputStream in = getClass().getClassLoader().getResourceAsStream("conf/database_params.conf")) {
			params = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		Files.writeString(new File(home, "conf/database_params.conf").toPath(), params.replaceAll("(url=jdbc:postgresql://[^/]+/)\\S+", "$1nmsdb_no_such_db"));
		// the shipped texts of the message keys, as in the built tree
		new File(home, "html").mkdir();
		try (InputStream in = getClass().getClassLoader().getResourceAsStream("html/EnglishToNative_en_US.properties")) {
			Files.copy(in, new File(home, "html/EnglishToNative_en_US.properties").toPath());
		}
		ServerRun server = new ServerRun(home, null);
		int httpPort = server.httpPort;
		try {
			String output = server.awaitLine("Server started", 170000);
			assertTrue("the start ended:\n" + output, server.process.isAlive());
			HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + httpPort + "/").openConnection();
			assertEquals(503, c.getResponseCode());
			try (InputStream in = c.getErrorStream()) {
				String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
				assertTrue(page, page.contains("the database could not be reached"));
			}
			String actions = Files.readString(new File(home, "conf/StartupLogAction.properties").toPath());
			assertTrue(actions, actions.contains("maintenance page shown for MickeyErrorAndDBChecks"));
			assertTrue(actions, actions.contains("Remote Pgsql :: going to invoke watchdog"));

			assertTrue("server did not stop", server.stop());
		} finally {
			server.process.destroyForcibly();
		}
	}
}
