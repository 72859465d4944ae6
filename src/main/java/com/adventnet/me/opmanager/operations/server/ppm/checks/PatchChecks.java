package com.adventnet.me.opmanager.operations.server.ppm.checks;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The PPM must have been extracted into Patch/&lt;patchversion&gt;/&lt;context&gt; under the home
 * directory before the install goes on.
 */
public class PatchChecks extends PPMPreChecks {

	private static final Logger LOGGER = Logger.getLogger(PatchChecks.class.getName());

	private PreCheckErrorObject preCheckErrorObject = null;

	@Override
	protected String getProgressMsg() {
		return "Validating the service pack";
	}

	@Override
	protected void preInvoke() {
	}

	@Override
	protected void invoke() throws Exception {
		if (!isPatchExtracted()) {
			setExitInfo(preCheckErrorObject, true);
		}
	}

	/** False, with error 1401, when the patch directory is missing or empty. */
	boolean isPatchExtracted() {
		File patchDir = new File(preCheckHandler.getPatchDir());
		String[] entries = patchDir.list();
		LOGGER.log(Level.INFO, "PatchChecks :: patch directory {0} exists {1}", new Object[]{patchDir, patchDir.isDirectory()});
		if (!patchDir.isDirectory() || entries == null || entries.length == 0) {
			preCheckErrorObject = preCheckErrorHandler.getError("1401").setErrorParams(patchDir.getAbsolutePath()).setSolutionParams(preCheckHandler.getHomeDir());
			return false;
		}
		return true;
	}
}
