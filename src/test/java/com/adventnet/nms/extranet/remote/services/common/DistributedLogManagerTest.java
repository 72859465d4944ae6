/*
 * Attaches one java.util.logging handler to the DISTOUT and DISTERR loggers and sets the module
 * message. It then calls init twice and checks that the DISTOUT and DISTERR fields are the LogMgr
 * log users of those names. The message must reach each logger exactly once, DISTOUT first.
 */
package com.adventnet.nms.extranet.remote.services.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.adventnet.management.log.LogMgr;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import org.junit.Test;

/** The distributed logs become the configured DISTOUT/DISTERR log users; the module message is written once to each. */
public class DistributedLogManagerTest {

	@Test
	public void logUsersAndModuleMessageOnce() {
		List<String> seen = new ArrayList<>();
		Handler h = new Handler() {
			public void publish(LogRecord r) {
				seen.add(r.getLoggerName() + ":" + r.getMessage());
			}

			public void flush() {
			}

			public void close() {
			}
		};
		Logger.getLogger("DISTOUT").addHandler(h);
		Logger.getLogger("DISTERR").addHandler(h);
		try {
			DistributedLogManager.setModuleMessage("probe module started");
			DistributedLogManager.init();
			// The second init must not write the message again; seen would otherwise hold four
			// entries.
			DistributedLogManager.init();
			assertSame(LogMgr.getLogUser("DISTOUT"), DistributedLogManager.DISTOUT);
			assertSame(LogMgr.getLogUser("DISTERR"), DistributedLogManager.DISTERR);
			assertEquals(List.of("DISTOUT:probe module started", "DISTERR:probe module started"), seen);
		} finally {
			// Loggers are global by name, so the handler is removed to stop it collecting records
			// in later tests.
			Logger.getLogger("DISTOUT").removeHandler(h);
			Logger.getLogger("DISTERR").removeHandler(h);
		}
	}
}
