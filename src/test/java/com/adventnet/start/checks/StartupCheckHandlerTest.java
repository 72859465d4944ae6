/*
 * Tests the standby start check and the maintenance page. With BuildDetails at current build 200,
 * PreStandbyChecks passes for build 200 and fails with status 1 for build 100. StartupCheckHandler
 * then serves that failure on a free port as a 503 page carrying the mismatch key, and shutDown
 * stops the page server and clears maintenance mode. The build number and webserver.port are
 * process-wide, so stopPage restores them.
 */
package com.adventnet.start.checks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.start.opm.StartupHandlerUtil;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Statement;
import org.junit.After;
import org.junit.Test;

/** A standby whose build differs from the database's does not start: its check fails and the maintenance page is served. */
public class StartupCheckHandlerTest {

	/**
	 * Runs every statement on one RelationalAPI connection and closes the statement and connection
	 * afterwards. A failing statement throws and the remaining statements are skipped.
	 */
	private static void sql(String... statements) throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			for (String s : statements) {
				st.execute(s);
			}
		}
	}

	/**
	 * Captured when the test instance is created, before the test overrides the property.
	 */
	private final String previousPort = System.getProperty("webserver.port");

	@After
	public void stopPage() {
		StartupCheckHandler.getInstance().shutDown();
		NmsUtil.setParameter("BUILD_NUMBER", null);
		// clearProperty is needed because setProperty throws on a null value.
		if (previousPort == null) {
			System.clearProperty("webserver.port");
		} else {
			System.setProperty("webserver.port", previousPort);
		}
	}

	@Test
	public void standbyWithOtherBuildShowsTheMaintenancePage() throws Exception {
		sql("CREATE TABLE IF NOT EXISTS BuildDetails (BASE_BUILD_VERSION BIGINT, CURRENT_BUILD_VERSION BIGINT, BASE_INSTALLED_DATE TIMESTAMP)",
				"DELETE FROM BuildDetails", "INSERT INTO BuildDetails VALUES (100, 200, now())");
		NmsUtil.setParameter("BUILD_NUMBER", "200");
		assertTrue(new PreStandbyChecks().runCheck());

		NmsUtil.setParameter("BUILD_NUMBER", "100");
		PreStandbyChecks check = new PreStandbyChecks();
		assertFalse(check.runCheck());
		assertEquals(1, check.getStatus());

		int port;
		// Port 0 lets the system pick a free port. The socket is closed at once so the maintenance
		// page can bind to that port.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		System.setProperty("webserver.port", String.valueOf(port));
		StartupCheckHandler.getInstance().showMaintanenceModePage(check);
		assertTrue(StartupHandlerUtil.getInstance().isMaintenanceModeActive());
		HttpURLConnection con = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/").openConnection();
		assertEquals(503, con.getResponseCode());
		try (InputStream in = con.getErrorStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("UnableToStartMessage_buildnumber_mismatch_standby"));
		}

		StartupCheckHandler.getInstance().shutDown();
		assertFalse(StartupCheckHandler.getInstance().isTomcatStarted());
		assertFalse(StartupHandlerUtil.getInstance().isMaintenanceModeActive());
	}
}
