package com.adventnet.me.opmanager.operations.server.ppm.checks;

import com.calvodex.itom.healthchecker.standalone.SHCConstants;
import com.calvodex.itom.healthchecker.standalone.UpgradeSHCCommonUtil;

/**
 * One group of pre-upgrade checks run by PPMPreCheckHandler.doChecks: preInvoke, then invoke,
 * which reports each failure through setExitInfo.
 */
public abstract class PPMPreChecks {

	protected final PPMPreCheckHandler preCheckHandler = PPMPreCheckHandler.getInstance();
	protected final PPMPreCheckErrorHandler preCheckErrorHandler = PPMPreCheckErrorHandler.getInstance();
	/** Run by the server health check rather than by an upgrade. */
	protected final boolean isHealthCheck = SHCConstants.IS_SERVER_HEALTH_CHECK;
	/** Run by the health check against a running server: checks that need it stopped are skipped. */
	protected final boolean isLiveHealthCheck = SHCConstants.IS_LIVE_SHC;
	private PreCheckErrorObject errorObject = null;
	private boolean exitPPM = false;

	/** Status line shown while the check runs; null means the default. */
	protected abstract String getProgressMsg();

	protected abstract void preInvoke();

	protected abstract void invoke() throws Exception;

	/** Clean-up of the check before the upgrade exits. */
	protected void preExit() {
	}

	protected void stopDB() {
		preCheckHandler.stopDB();
	}

	/** Records in the health check that the step was skipped. */
	protected void setHealthCheckSkip(String step) {
		setHealthCheckSkip(step, null);
	}

	/** Records in the health check that the step was skipped, and why. */
	protected void setHealthCheckSkip(String step, String reason) {
		UpgradeSHCCommonUtil.getInstance().setHealthCheckSkip(step, reason);
	}

	/**
	 * Records the failure and shows it; with exitPPM true the upgrade stops (the handler exits),
	 * else the upgrade goes on after the warning.
	 */
	protected void setExitInfo(PreCheckErrorObject errorObject, boolean exitPPM) throws Exception {
		this.errorObject = errorObject;
		this.exitPPM = exitPPM;
		preCheckHandler.showErrAndExit(this);
	}

	public PreCheckErrorObject getErrorObject() {
		return errorObject;
	}

	public boolean isExitPPM() {
		return exitPPM;
	}
}
