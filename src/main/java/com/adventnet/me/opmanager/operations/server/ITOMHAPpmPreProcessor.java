/*
 * Runs before a patch on a failover setup. When isMickeyHAEnabled is set, it marks the run as PPM
 * and asks for the OPM pre-processor to be skipped, both through system properties, then defers to
 * the base HA step. revert always runs the base revert and passes its status through the backup
 * handler's listener.
 */
package com.adventnet.me.opmanager.operations.server;

import com.calvodex.itom.backup.VssBackupHandler;
import com.zoho.mickey.ha.migration.HAPreProcessor;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ITOMHAPpmPreProcessor extends HAPreProcessor {
    private static final Logger LOGGER = Logger.getLogger(ITOMHAPpmPreProcessor
    		.class.getName());
	
	@Override
	public int install(Properties prop) {

		LOGGER.log(Level.INFO, "Entering ITOMHAPpmPreProcessor.install()");
		LOGGER.log(Level.INFO, "ITOMHAPpmPreProcessor.install() :: isMickeyHAEnabled : {0}", Boolean.getBoolean(
				"isMickeyHAEnabled"));
		if(!Boolean.getBoolean("isMickeyHAEnabled")) {
			LOGGER.log(Level.INFO, "ITOMHAPpmPreProcessor.install() :: HA is not enabled in current setup. "
					+ "Hence skipping the fos ppm handling");
			return 1;
		}
		// Set before super.install so code reading them during it sees them; nothing here clears
		// them.
		System.setProperty("fos.isppm","true");
		System.setProperty("skipOpmPreProcessor", "true");
		LOGGER.log(Level.INFO, "ITOMHAPpmPreProcessor.install() :: proceeding to super.install");
		return super.install(prop);
	}
	
	@Override
	public int revert(Properties props) {
		// There is no HA check here, so the base revert runs even when install skipped it.
		int status = super.revert(props);
		status = VssBackupHandler.getInstance().upgradeRevertListener(status, ITOMHAPpmPreProcessor.class.getName());
		return status;
	}
}
