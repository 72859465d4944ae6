package com.adventnet.me.opmanager.operations.server.ppm.checks;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;

/**
 * The JRE pre-check passes on this runtime (unlimited AES, test encryption, TLS protocols not all disabled) and stops
 * the upgrade with error 1301 on a Java 11 older than 11.0.24; a newer runtime such as "21" passes. The handler's dialog and exit are replaced by recording
 * the error codes, and its About.properties by the build number.
 */
public class JreChecksTest {

	private final String javaVersion = System.getProperty("java.version");

	@After
	public void cleanUp() {
		PPMPreCheckHandler.ppmCheckHandler = null;
		System.setProperty("java.version", javaVersion);
	}

	private List<String> runChecks() throws Exception {
		List<String> codes = new ArrayList<>();
		PPMPreCheckHandler.ppmCheckHandler = new PPMPreCheckHandler() {
			@Override
			protected void showErrAndExit(PPMPreChecks check) {
				codes.add(check.getErrorObject().getErrorCode());
			}

			@Override
			public int getCurrentBuildNumber() {
				return 128600;
			}
		};
		JreChecks checks = new JreChecks();
		checks.preInvoke();
		checks.invoke();
		return codes;
	}

	@Test
	public void checksTheRuntime() throws Exception {
		assertEquals(List.of(), runChecks());
		System.setProperty("java.version", "11.0.20");
		assertEquals(List.of("1301"), runChecks());
		// a newer runtime whose version has no minor part, as a first release gives it
		System.setProperty("java.version", "21");
		assertEquals(List.of(), runChecks());
	}
}
