/*
 * Runs the start-up hook listed in the start settings through a fresh cold start. Before the
 * server starts, it must set the start flags and the trigger time and put the start on hold. After
 * the server starts, it must store the start's duration in seconds in SystemSettings once, mark
 * the cold start as started and clear the flags. The set-up saves and clears the stored duration
 * and places a freshstart.txt and the status file in the test conf. The teardown restores the
 * saved rows, removes the conf files and clears the three system properties.
 */
package com.me.opmanager.server.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.adventnet.mfw.StartupSettings;
import com.adventnet.nms.util.FileConstants;
import com.adventnet.start.opm.StartupHandlerUtil;
import com.zoho.mickey.startup.ServerStartupHooks;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import testsupport.TestConf;
import testsupport.TestDb;

/**
 * The start-up hooks that the start (conf/startup.conf) runs around a fresh start: the start flags and the start time
 * set before, the cold start's duration stored once in SystemSettings and the flags cleared after.
 */
public class ITOMServerStartupHooksTest {

	private List<String> before;

	@Before
	public void freshStart() throws Exception {
		// Saved so the teardown can put back any ColdStart_Time rows that existed before the test.
		before = TestDb.rows("SELECT PROPVAL FROM SystemSettings WHERE PROPNAME = 'ColdStart_Time'");
		TestDb.sql("DELETE FROM SystemSettings WHERE PROPNAME = 'ColdStart_Time'");
		TestConf.put("freshstart.txt", "");
		File status = new File(FileConstants.CONF_DIR, "startup_status.properties");
		// An existing status file is copied into the test conf. Otherwise its name is only
		// watched, so that a file the hook creates can be removed afterwards.
		if (status.exists()) {
			TestConf.put(status.getName(), Files.readString(status.toPath()));
		} else {
			TestConf.watch(status.getName());
		}
	}

	@After
	public void restore() throws Exception {
		TestDb.sql("DELETE FROM SystemSettings WHERE PROPNAME = 'ColdStart_Time'");
		for (String value : before) {
			TestDb.sql("INSERT INTO SystemSettings (PROPNAME, PROPVAL) VALUES ('ColdStart_Time', '" + value + "')");
		}
		TestConf.removeAll();
		System.clearProperty("service.isColdStart");
		System.clearProperty("startupProperties.isAProductStart");
		System.clearProperty("StartupTriggeredTime");
	}

	/**
	 * Fails unless exactly one ColdStart_Time row exists, which guards against duplicate inserts.
	 */
	private static String coldStartTime() throws Exception {
		List<String> rows = TestDb.rows("SELECT PROPVAL FROM SystemSettings WHERE PROPNAME = 'ColdStart_Time'");
		assertEquals(1, rows.size());
		return rows.get(0);
	}

	@Test(timeout = 120000)
	public void freshStartRecordsItsFlagsAndColdStartTimeOnce() throws Exception {
		List<String[]> listed = StartupSettings.get("hook");
		// Exactly one hook entry is expected, and it must build an ITOMServerStartupHooks through
		// its no-argument constructor.
		assertEquals(1, listed.size());
		ServerStartupHooks hook = (ServerStartupHooks) Class.forName(listed.get(0)[1]).getDeclaredConstructor().newInstance();
		assertTrue(hook instanceof ITOMServerStartupHooks);

		System.setProperty("service.isColdStart", "true");
		long t0 = System.currentTimeMillis();
		hook.preStartServer();
		assertEquals("true", System.getProperty("startupProperties.isAProductStart"));
		long triggered = Long.parseLong(System.getProperty("StartupTriggeredTime"));
		assertTrue(triggered >= t0 && triggered <= System.currentTimeMillis());
		assertTrue(StartupHandlerUtil.getInstance().isHoldOn());

		// a start that took 95 s is stored in seconds
		System.setProperty("StartupTriggeredTime", String.valueOf(System.currentTimeMillis() - 95000));
		long t1 = System.currentTimeMillis();
		hook.postStartServer();
		long seconds = Long.parseLong(coldStartTime());
		// The duration comes from a trigger time set 95000 ms in the past, so at least 95 s is
		// expected. The upper bound allows for the time the hook itself takes: if it runs for 2.4
		// s, up to 95 + 2 + 1 = 98 is accepted.
		assertTrue(String.valueOf(seconds), seconds >= 95 && seconds <= 95 + (System.currentTimeMillis() - t1) / 1000 + 1);
		assertEquals("STARTED", StartupHandlerUtil.getInstance().getStartupPropValue("COLD_START_SERVER_STATUS"));
		assertNull(System.getProperty("service.isColdStart"));
		assertNull(System.getProperty("startupProperties.isAProductStart"));

		// a later fresh start keeps the first cold start time
		System.setProperty("StartupTriggeredTime", String.valueOf(System.currentTimeMillis() - 5000));
		// A second run with a 5 s start must leave the first value unchanged, so the stored
		// duration is written only when none exists.
		hook.postStartServer();
		assertEquals(String.valueOf(seconds), coldStartTime());
	}
}
