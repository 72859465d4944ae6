package com.adventnet.me.opmanager.operations.server.ppm.checks;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * First check of an upgrade: the PPM (its build in the ppmBuildNumber system property) must be
 * newer than the installed build (html/About.properties).
 */
public class BuildNumberChecks extends PPMPreChecks {

	private static final Logger LOGGER = Logger.getLogger(BuildNumberChecks.class.getName());

	private PreCheckErrorObject preCheckErrorObject = null;

	@Override
	protected String getProgressMsg() {
		return "Validating build number";
	}

	@Override
	protected void preInvoke() {
	}

	@Override
	protected void invoke() throws Exception {
		if (!isPPMNewerThanCurrentBuild()) {
			setExitInfo(preCheckErrorObject, true);
		}
	}

	/** False, with error 1101 (unknown PPM build) or 1102 (not newer), when the PPM may not be applied. */
	boolean isPPMNewerThanCurrentBuild() {
		int ppmBuild;
		try {
			ppmBuild = Integer.parseInt(System.getProperty("ppmBuildNumber", "").trim());
		} catch (NumberFormatException nfe) {
			LOGGER.log(Level.INFO, "BuildNumberChecks :: ppmBuildNumber is not set");
			preCheckErrorObject = preCheckErrorHandler.getError("1101").setSolutionParams(preCheckHandler.getHomeDir());
			return false;
		}
		int currentBuild = preCheckHandler.getCurrentBuildNumber();
		LOGGER.log(Level.INFO, "BuildNumberChecks :: current build {0} :: PPM build {1}", new Object[]{currentBuild, ppmBuild});
		if (ppmBuild <= currentBuild) {
			preCheckErrorObject = preCheckErrorHandler.getError("1102").setErrorParams(String.valueOf(currentBuild), String.valueOf(ppmBuild));
			return false;
		}
		return true;
	}
}
