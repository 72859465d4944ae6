package com.adventnet.mfw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import testsupport.ServerRun;

/**
 * Starts the program as the README does (its Starter main in a JVM of its own, against the local
 * PostgreSQL), asks its web server for a REST API path, and stops it with "Starter stop".
 */
public class StarterTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test(timeout = 180000)
	public void startsAnswersAndStops() throws Exception {
		// an installation folder of its own (server.home) with the test database's settings in its conf folder
		File home = tmp.newFolder("home");
		new File(home, "conf").mkdir();
		try (InputStream in = getClass().getClassLoader().getResourceAsStream("conf/database_params.conf")) {
			Files.copy(in, new File(home, "conf/database_params.conf").toPath());
		}
		ServerRun server = new ServerRun(home, null);
		int httpPort = server.httpPort;
		try {
			String started = server.awaitLine("Server started", 170000);
			assertTrue("server did not start:\n" + started, server.process.isAlive());

			// the firewall refuses an API request without a user's key (error 5000); the handlers behind it are tried in CustomAuthenticationProviderTest
			HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + httpPort + "/api/json/ncmconfig/listAllConfigs").openConnection();
			assertEquals(200, c.getResponseCode());
			try (InputStream in = c.getInputStream()) {
				assertEquals(5000, new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("error").getInt("code"));
			}

			assertTrue("server did not stop", server.stop());
			String out = server.awaitLine("Server stopped", 5000);
			assertEquals("exit code, output:\n" + out, 0, server.process.exitValue());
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
			server.process.destroyForcibly();
		}
	}

	/**
	 * With the remote poller switches on, the start writes the poller's Windows launcher and shutdown batches (which cannot
	 * run here); a server that is the poller process (REMOTE_POLLER) stops on the poller's shutdown line at its port.
	 */
	@Test(timeout = 180000)
	public void remotePollerIsLaunchedAndItsProcessObeysItsShutdownLine() throws Exception {
		File home = tmp.newFolder("home");
		new File(home, "conf").mkdir();
		new File(home, "bin").mkdir();
		try (InputStream in = getClass().getClassLoader().getResourceAsStream("conf/database_params.conf")) {
			Files.copy(in, new File(home, "conf/database_params.conf").toPath());
		}
		// the shipped thread counts, which the poll scheduler of LEE_ENABLED reads from the server home
		try (InputStream in = getClass().getClassLoader().getResourceAsStream("conf/threads.conf")) {
			Files.copy(in, new File(home, "conf/threads.conf").toPath());
		}
		try (InputStream in = getClass().getClassLoader().getResourceAsStream("conf/serverparameters.conf")) {
			Files.writeString(new File(home, "conf/serverparameters.conf").toPath(), new String(in.readAllBytes(), StandardCharsets.UTF_8)
					+ "\nENABLE_REMOTE_POLLER true\nLEE_ENABLED true\nREMOTE_POLLER true\nREMOTE_POLLER_PORT 19251\n");
		}
		ServerRun server = new ServerRun(home, null);
		try {
			String out = server.awaitLine("Remote Poller thread invoked", 170000);
			assertTrue(out, out.contains("Remote Poller thread invoked"));
			assertTrue(Files.readString(new File(home, "bin/StartRemotePoller.bat").toPath()).contains("PollerName InstanceMonitor"));
			assertTrue(new File(home, "bin/ShutDownRemotePoller.bat").isFile());
			byte[] line = "SHUTDOWN_REMOTEPOLLER".getBytes(StandardCharsets.US_ASCII);
			try (java.net.Socket s = new java.net.Socket("127.0.0.1", 19251)) {
				java.io.DataOutputStream o = new java.io.DataOutputStream(s.getOutputStream());
				o.writeInt(line.length);
				o.write(line);
				java.io.DataInputStream i = new java.io.DataInputStream(s.getInputStream());
				assertEquals("SHUTDOWN_OK", new String(i.readNBytes(i.readInt()), StandardCharsets.US_ASCII));
			}
			assertTrue(server.process.waitFor(60, java.util.concurrent.TimeUnit.SECONDS));
			assertEquals(0, server.process.exitValue());
		} finally {
			server.process.destroyForcibly();
		}
	}
}
