/*
 * Starts OpmServer in a temporary installation folder with the distributed firewall flag set and a
 * cold start recorded, then checks that the start stops in maintenance mode. No tftp_files folder
 * may be created, and the web port must answer 503 with a page naming CrossDBConfiguration.
 * shutDown must then leave neither the web server nor maintenance mode running.
 */
package com.adventnet.me.opmanager.server.mfw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.adventnet.nms.util.NmsUtil;
import com.adventnet.start.checks.StartupCheckHandler;
import com.adventnet.start.opm.StartupHandlerUtil;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import testsupport.TestConf;

/**
 * A start that the initial database check stops (a cold start of a distributed firewall server whose central
 * database type cannot be read) serves the maintenance page instead of starting; its shutdown ends the page.
 */
public class OpmServerTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static File home;

	@BeforeClass
	public static void installationFolder() throws Exception {
		home = tmp.getRoot();
		System.setProperty("server.home", home.getPath());
		TestConf.putDatabaseParams();
		// Binding port 0 gets a free port from the system; the socket is closed when the try block
		// ends, before the server binds that port.
		try (ServerSocket s = new ServerSocket(0)) {
			System.setProperty("webserver.port", String.valueOf(s.getLocalPort()));
		}
	}

	@AfterClass
	public static void cleanUp() {
		// Resets the static flag so later test classes in the same JVM do not see a distributed
		// setup.
		NmsUtil.isFWADistributed = false;
	}

	@Test
	public void failedInitialCheckHoldsTheStartUntilShutDown() throws Throwable {
		NmsUtil.isFWADistributed = true;
		StartupHandlerUtil.getInstance().setLocalStartupProperties("IS_COLD_START", "true");
		OpmServer server = new OpmServer();
		server.startServer(new Properties());

		assertTrue(StartupHandlerUtil.getInstance().isMaintenanceModeActive());
		assertFalse(new File(home, "tftp_files").exists());
		HttpURLConnection con = (HttpURLConnection) new URL("http://127.0.0.1:" + System.getProperty("webserver.port") + "/").openConnection();
		assertEquals(503, con.getResponseCode());
		// For an error status HttpURLConnection gives the body through getErrorStream, not
		// getInputStream.
		try (InputStream in = con.getErrorStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("CrossDBConfiguration"));
		}

		server.shutDown(true);
		assertFalse(StartupCheckHandler.getInstance().isTomcatStarted());
		assertFalse(StartupHandlerUtil.getInstance().isMaintenanceModeActive());
	}
}
