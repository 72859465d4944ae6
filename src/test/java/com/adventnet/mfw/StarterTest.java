package com.adventnet.mfw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Starts the program as the README does (its Starter main in a JVM of its own, against the local
 * PostgreSQL), asks its web server for a REST API path, and stops it with "Starter stop".
 */
public class StarterTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	@Test(timeout = 180000)
	public void startsAnswersAndStops() throws Exception {
		int httpPort = freePort();
		int shutdownPort = freePort();
		// an installation folder of its own (server.home) with the test database's settings in its conf folder
		File home = tmp.newFolder("home");
		new File(home, "conf").mkdir();
		try (InputStream in = getClass().getClassLoader().getResourceAsStream("conf/database_params.conf")) {
			Files.copy(in, new File(home, "conf/database_params.conf").toPath());
		}
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		List<String> command = new ArrayList<>(Arrays.asList(java, "-cp", System.getProperty("java.class.path"),
				"-Dserver.home=" + home, "-Dwebserver.port=" + httpPort, "-Dshutdown.port=" + shutdownPort, "com.adventnet.mfw.Starter"));
		Process server = new ProcessBuilder(command).redirectErrorStream(true).start();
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
			assertTrue("server did not start:\n" + output, server.isAlive());

			// the firewall refuses an API request without a user's key (error 5000); the handlers behind it are tried in CustomAuthenticationProviderTest
			HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + httpPort + "/api/json/ncmconfig/listAllConfigs").openConnection();
			assertEquals(200, c.getResponseCode());
			try (InputStream in = c.getInputStream()) {
				assertEquals(5000, new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("error").getInt("code"));
			}

			System.setProperty("shutdown.port", String.valueOf(shutdownPort));
			Starter.main(new String[] {"stop"});
			assertTrue("server did not stop", server.waitFor(60, TimeUnit.SECONDS));
			reader.join(5000);
			assertEquals("exit code, output:\n" + output, 0, server.exitValue());
			String out = output.toString();
			assertTrue(out, out.contains("Database connected"));
			// the server of startup.conf is the program's own (OpmServer): its initial database check and TFTP folder come first
			int check = out.indexOf("crossDBChecks() :: Invoked");
			assertTrue(out, check >= 0 && check < out.indexOf("Database connected"));
			assertTrue(new File(home, "tftp_files").isDirectory());
			// the start makes the logs folder, where the health report log of the start-up hook goes
			assertTrue(new File(home, "logs/HealthReportTool_0.txt").isFile());
			// the services of the tree, started in the listed order and stopped in reverse
			assertTrue(out, out.indexOf("Service JCAMCPoolManager started") < out.indexOf("Service ProtocolConnectionManager started"));
			assertTrue(out, out.indexOf("Service ProtocolConnectionManager stopped") < out.indexOf("Service JCAMCPoolManager stopped"));
		} finally {
			server.destroyForcibly();
		}
	}
}
