/*
 * Configures java.util.logging loggers through GeneralJDKLogger from a properties file written
 * into a temporary directory. It then checks where records land and at which level.
 * Handler.<name>.* keys give a handler's directory and size, and Logger.<NAME>.* keys give a
 * logger's file name and level. A logger whose FileName has no matching handler still gets its
 * level. init runs only once per run, so all tests but the first go through initAgain, which
 * clears the private flag around the call.
 */
package com.adventnet.wifi.mediation.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.junit.Test;

public class GeneralJDKLoggerTest {

	@Test
	public void eachConfiguredLoggerWritesToItsHandlersFileAtItsLevel() throws Exception {
		Path dir = Files.createTempDirectory("wlanlog");
		Path logs = dir.resolve("logs");
		// The handler key uses the lowercase FileName value (wlanconfig), which is how a logger is
		// linked to its handler settings.
		Files.writeString(dir.resolve("logging_parameters.conf"),
				"Handler.wlanconfig.LogsDirectory=" + logs + "\n"
				+ "Handler.wlanconfig.MaxLines=100000\n"
				+ "Logger.WLANCONFIG.FileName=wlanconfig\n"
				+ "Logger.WLANCONFIG.LogLevel=3\n");

		GeneralJDKLogger.init(dir.toString(), "logging_parameters.conf");
		Logger logger = GeneralJDKLogger.getLogger("WLANCONFIG");
		logger.info("ssid lab configured");
		// With LogLevel 3 an info record is written and a fine record is dropped.
		logger.fine("ssid lab details");
		// Flushing makes the records reach the file before it is read.
		for (Handler h : logger.getHandlers()) {
			h.flush();
		}

		String text = Files.readString(logs.resolve("wlanconfig0.0.log"));
		assertTrue(text, text.contains("ssid lab configured"));
		assertFalse(text.contains("ssid lab details"));
	}

	@Test
	public void initGivesMedoutAHandlerAndTheInfoLevel() {
		// A null directory and a missing file still leave MEDOUT usable, with a handler and INFO
		// level.
		GeneralJDKLogger.init(null, "no_such_logging_parameters.conf");
		Logger medout = GeneralJDKLogger.getLogger("MEDOUT");

		assertTrue(medout.getHandlers().length > 0);
		assertEquals(Level.INFO, medout.getLevel());
	}

	@Test
	public void aLoggerWithoutItsHandlerDoesNotStopTheOthers() throws Exception {
		Path dir = Files.createTempDirectory("wlanlog");
		Files.writeString(dir.resolve("logging_parameters.conf"),
				"Handler.wlanmain.LogsDirectory=" + dir.resolve("logs") + "\n"
				+ "Handler.wlanmain.MaxLines=100000\n"
				+ "Logger.WLANMAIN.FileName=wlanmain\n"
				+ "Logger.WLANAUX.FileName=wlannone\n"
				+ "Logger.WLANAUX.LogLevel=2\n");

		// The flag is reset so this file is read even though an earlier test has already
		// initialised the logger.
		initAgain(dir);

		// WLANAUX's FileName has no Handler.wlannone settings, yet the main logger still gets its
		// one handler.
		assertEquals(1, GeneralJDKLogger.getLogger("WLANMAIN").getHandlers().length);
		// LogLevel 2 becomes WARNING even though no handler was built for WLANAUX.
		assertEquals(Level.WARNING, GeneralJDKLogger.getLogger("WLANAUX").getLevel());
	}

	@Test
	public void aHandlerWithoutMaxLinesKeepsItsRecordsInOneFile() throws Exception {
		// MaxLines is left out, and both records are still expected in the first file.
		Path dir = Files.createTempDirectory("wlanlog");
		Path logs = dir.resolve("logs");
		Files.writeString(dir.resolve("logging_parameters.conf"),
				"Handler.wlanrot.LogsDirectory=" + logs + "\n"
				+ "Logger.WLANROT.FileName=wlanrot\n");

		initAgain(dir);
		Logger logger = GeneralJDKLogger.getLogger("WLANROT");
		logger.info("ap one rebooted");
		logger.info("ap two rebooted");
		for (Handler h : logger.getHandlers()) {
			h.flush();
		}

		String text = Files.readString(logs.resolve("wlanrot0.0.log"));
		assertTrue(text, text.contains("ap one rebooted") && text.contains("ap two rebooted"));
	}

	/** init works once a run; this lets a test read its own file, and leaves init free for the next test. */
	private static void initAgain(Path dir) throws Exception {
		// initialized is a static field, so the null receiver is what setBoolean needs.
		Field initialized = GeneralJDKLogger.class.getDeclaredField("initialized");
		initialized.setAccessible(true);
		initialized.setBoolean(null, false);
		try {
			GeneralJDKLogger.init(dir.toString(), "logging_parameters.conf");
		} finally {
			// Done in finally, so the flag is cleared even when init throws.
			initialized.setBoolean(null, false);
		}
	}
}
