/*
 * Checks that registering a misconfigured API through the APIConfigValidator singleton records a
 * failed start check (status 5050) for one path but not for another, which the class comment puts
 * in the skip list. Before validating, it binds a free port and publishes it as webserver.port.
 * stopPage then shuts down the StartupCheckHandler singleton and puts the property back, so
 * neither leaks into other tests.
 */
package com.adventnet.me.itom.framework.restapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.adventnet.start.checks.StartupCheckHandler;
import java.net.ServerSocket;
import org.junit.After;
import org.junit.Test;

/** A POST API configured with DEMO true or AUDITLOG false stops the start (code 5050), unless it is in the skip list. */
public class APIConfigValidatorTest {

	/**
	 * Captured when the instance is built, so stopPage can restore the earlier value, or clear the
	 * property if there was none.
	 */
	private final String previousPort = System.getProperty("webserver.port");

	@After
	public void stopPage() {
		StartupCheckHandler.getInstance().shutDown();
		if (previousPort == null) {
			System.clearProperty("webserver.port");
		} else {
			System.setProperty("webserver.port", previousPort);
		}
	}

	@Test
	public void demoOrAuditMisconfigurationStopsTheStart() throws Exception {
		// Port 0 makes the OS pick a free port; the socket closes at the end of the block, so that
		// port is free again once it is named in webserver.port.
		try (ServerSocket s = new ServerSocket(0)) {
			System.setProperty("webserver.port", String.valueOf(s.getLocalPort()));
		}
		APIConfigValidator validator = APIConfigValidator.getInstance();
		validator.setMisConfiguredAPI("/alarm/generateRCAGraph", APIConfigValidator.CONFIG_TYPE.DEMO_AND_AUDIT);
		validator.validateAPIConfiguration();
		// The first path is expected to be skipped, so no failed check exists yet; the second is
		// then expected to leave status 5050.
		assertNull(StartupCheckHandler.getInstance().getFailedCheck());

		validator.setMisConfiguredAPI("/device/deleteDevice", APIConfigValidator.CONFIG_TYPE.DEMO_AND_AUDIT);
		validator.validateAPIConfiguration();
		assertEquals(5050, StartupCheckHandler.getInstance().getFailedCheck().getStatus());
	}
}
