package com.adventnet.me.opmanager.operations.server;

import com.adventnet.me.opmanager.operations.server.ppm.checks.PPMPreCheckHandler;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The pre-install step of a service pack: runs the upgrade pre-checks in their four phases
 * (build number, initial, database before and after the persistence layer starts). A failed
 * check ends the upgrade inside the check handler; an error here returns 0 with its message.
 * Skipped (1) when the failover pre-processor or the check handler already took over
 * (system property skipOpmPreProcessor).
 */
public class PPMPreProcessor {

	private static final Logger LOGGER = Logger.getLogger(PPMPreProcessor.class.getName());

	private String errorMsg = null;

	public int install(Properties p) {
		if (Boolean.getBoolean("skipOpmPreProcessor")) { //No I18N
			LOGGER.log(Level.INFO, "PPMPreProcessor.install() :: skipped, skipOpmPreProcessor is set");
			return 1;
		}
		try {
			PPMPreCheckHandler handler = PPMPreCheckHandler.getInstance();
			handler.setPatchProps(p);
			handler.doBuildNumberCheck();
			handler.doInitialChecks();
			handler.doPreMickeyInitDBChecks();
			handler.doPostMickeyInitDBChecks();
			return 1;
		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE, "PPMPreProcessor.install() :: pre-checks failed", ex);
			errorMsg = ex.getMessage() != null ? ex.getMessage() : ex.toString();
			return 0;
		}
	}

	/** The checks change nothing, so there is nothing to revert. */
	public int revert(Properties p) {
		return 1;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	/** The checks modify no files. */
	public Object[] getFilesToModify() {
		return new Object[0];
	}

	public boolean isFilesToBeBackedUp() {
		return false;
	}
}
