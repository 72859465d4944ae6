package com.adventnet.me.opmanager.operations.server.ppm.checks;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testsupport.TestDb.sql;

import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;

/**
 * The database pre-check stops the upgrade with error 2002 when the newest InstalledPatchDetails entry did not succeed,
 * and not when it did. The handler's dialog and exit are replaced by recording the error codes, and its
 * About.properties by the build number.
 */
public class CommonDBChecksTest {

	private final List<String> codes = new ArrayList<>();

	@After
	public void cleanUp() throws Exception {
		PPMPreCheckHandler.ppmCheckHandler = null;
		sql("DELETE FROM InstalledPatchDetails WHERE ID = 99701");
	}

	private List<String> runChecks() throws Exception {
		codes.clear();
		PPMPreCheckHandler.ppmCheckHandler = new PPMPreCheckHandler() {
			@Override
			protected void showErrAndExit(PPMPreChecks check) {
				codes.add(check.getErrorObject() == null ? null : check.getErrorObject().getErrorCode());
			}

			@Override
			public int getCurrentBuildNumber() {
				return 127200;
			}
		};
		CommonDBChecks checks = new CommonDBChecks();
		checks.preInvoke();
		checks.invoke();
		return codes;
	}

	@Test
	public void failedPreviousUpgradeStopsTheUpgrade() throws Exception {
		cleanUp();
		sql("INSERT INTO InstalledPatchDetails (ID, BUILD_NUMBER, PPM_BUILD_NUMBER, SERVERMODE, APPLIED_DATE, STATUS) VALUES (99701, 127100, 127200, 'PRIMARY', now(), 'FAILED')");
		assertTrue(runChecks().contains("2002"));
		sql("UPDATE InstalledPatchDetails SET STATUS = 'Success' WHERE ID = 99701");
		assertFalse(runChecks().contains("2002"));
	}
}
