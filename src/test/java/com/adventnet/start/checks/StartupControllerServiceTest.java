package com.adventnet.start.checks;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

/** The start-up controller runs the start-up checks on a database that has the schema and tells the rest of the start it is loaded. */
public class StartupControllerServiceTest {

	@After
	public void clear() {
		StartupCheckHandler.getInstance().shutDown();
		System.clearProperty("STARTUP_CONTROLLER_LOADED");
	}

	@Test(timeout = 120000)
	public void startRunsTheChecksAndMarksTheControllerLoaded() throws Exception {
		// the start (Starter) names the server directory; the 7-zip check runs the archiver from it or the system
		if (System.getProperty("server.dir") == null) {
			System.setProperty("server.dir", System.getProperty("server.home", "."));
		}
		StartupControllerService service = new StartupControllerService();
		service.create(null);
		service.start();
		assertEquals("true", System.getProperty("STARTUP_CONTROLLER_LOADED"));
		service.stop();
		service.destroy();
	}
}
