package com.calvodex.itom.backup;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Told when a service pack upgrade is reverted. A volume shadow copy (VSS) backup taken before
 * the upgrade exists only on Windows; where the server runs without one the revert status of
 * the caller stands as it is.
 */
public class VssBackupHandler {
	private static final Logger LOGGER = Logger.getLogger(VssBackupHandler.class.getName());
	private static final VssBackupHandler INSTANCE = new VssBackupHandler();

	public static VssBackupHandler getInstance() {
		return INSTANCE;
	}

	/** Returns the revert status to use: that of the caller, since there is no shadow copy to restore. */
	public int upgradeRevertListener(int status, String caller) {
		LOGGER.log(Level.INFO, "Upgrade revert from {0} ended with status {1}; no volume shadow copy backup to restore", new Object[]{caller, status});
		return status;
	}
}
