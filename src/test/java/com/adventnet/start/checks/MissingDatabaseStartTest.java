package com.adventnet.start.checks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adventnet.mfw.Starter;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A start whose database does not exist is taken over by the database start-up check: it works out
 * the cause (the PostgreSQL start failure), shows it on the maintenance page, starts the watchdog
 * that waits for the database, and the server still stops on its shutdown line.
 */
public class MissingDatabaseStartTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	@Test(timeout = 180000)
	public void missingDatabaseShowsItsCauseAndWaitsForIt() throws Exception {
		int httpPort = freePort();
		int shutdownPort = freePort();
		File home = tmp.newFolder("home");
		new File(home, "conf").mkdir();
		String params;
		try (InputStream in = getClass().getClassLoader().getResourceAsStream("conf/database_params.conf")) {
			params = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		Files.writeString(new File(home, "conf/database_params.conf").toPath(), params.replaceAll("(url=jdbc:postgresql://[^/]+/)\\S+", "$1nmsdb_no_such_db"));
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		Process server = new ProcessBuilder(List.of(java, "-cp", System.getProperty("java.class.path"), "-Dserver.home=" + home, "-Dwebserver.port=" + httpPort,
				"-Dshutdown.port=" + shutdownPort, Starter.class.getName())).redirectErrorStream(true).start();
		StringBuilder output = new StringBuilder();
		Thread reader = new Thread(() -> {
			try (BufferedReader r = new BufferedReader(new InputStreamReader(server.getInputStream(), StandardCharsets.UTF_8))) {
				for (String line; (line = r.readLine()) != null;) {
					synchronized (output) {
						output.append(line).append('\n');
						output.notifyAll();
					}
				}
			} catch (Exception e) {
				// the process ended
			}
		});
		reader.start();
		try {
			synchronized (output) {
				while (output.indexOf("Server started") < 0 && server.isAlive()) {
					output.wait(1000);
				}
			}
			assertTrue("the start ended:\n" + output, server.isAlive());
			HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + httpPort + "/").openConnection();
			assertEquals(503, c.getResponseCode());
			try (InputStream in = c.getErrorStream()) {
				String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
				assertTrue(page, page.contains("UnableToStartMessage_30000"));
			}
			String actions = Files.readString(new File(home, "conf/StartupLogAction.properties").toPath());
			assertTrue(actions, actions.contains("maintenance page shown for MickeyErrorAndDBChecks"));
			assertTrue(actions, actions.contains("Remote Pgsql :: going to invoke watchdog"));

			System.setProperty("shutdown.port", String.valueOf(shutdownPort));
			Starter.main(new String[] {"stop"});
			assertTrue("server did not stop", server.waitFor(60, TimeUnit.SECONDS));
		} finally {
			server.destroyForcibly();
		}
	}
}
