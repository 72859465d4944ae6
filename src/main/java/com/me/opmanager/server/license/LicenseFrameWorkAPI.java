package com.me.opmanager.server.license;

import java.util.logging.Logger;

/**
 * Answers the licence questions of the modules. This build carries no licence: the user type is
 * free ("F"), no add-on module is allowed, every module count is 0 and so always reached.
 */
public class LicenseFrameWorkAPI {
	private static final Logger LOGGER = Logger.getLogger(LicenseFrameWorkAPI.class.getName());
	private static final LicenseFrameWorkAPI INSTANCE = new LicenseFrameWorkAPI();

	public static LicenseFrameWorkAPI getInstance() {
		return INSTANCE;
	}

	/** "F" free, "T" trial, "R" registered. */
	public String getUserType() {
		return "F";
	}

	public boolean isAllowed(int moduleID) {
		LOGGER.fine("Module " + moduleID + " is not licensed");
		return false;
	}

	public int getAllowedModuleCount(int moduleID) {
		return 0;
	}

	public boolean isModuleCountReached(int moduleID) {
		return true;
	}

	public boolean isElementBasedLicense() {
		return false;
	}

	/** The licence module id of a module name; -1 since no licensed module is known. */
	public int getModuleId(String moduleName) {
		return -1;
	}

	public boolean isInteger(String value) {
		if (value == null || value.trim().isEmpty()) {
			return false;
		}
		try {
			Integer.parseInt(value.trim());
			return true;
		} catch (NumberFormatException nfe) {
			return false;
		}
	}
}
