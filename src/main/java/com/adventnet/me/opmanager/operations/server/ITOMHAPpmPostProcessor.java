/*
 * Runs after a patch is applied or reverted on a failover (HA) setup. install() returns 1 straight
 * away when the isMickeyHAEnabled system property is off. Otherwise it stops the tray icon,
 * regenerates a self-signed HTTPS certificate, runs the base HA step, and on success records flags
 * in the FOSParams table through addToFosParams() before starting the tray icon again. isPrimary()
 * reads the FOS configuration through loadFOSProperties() to pick which side gets the tray icon
 * sync flag. revert() wraps the base revert in the same stop/start and hands its result to the
 * backup handler's revert listener.
 */
package com.adventnet.me.opmanager.operations.server;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.certificate.CertificateUtil;
import com.adventnet.me.opmanager.certificate.OPMCertificateManager;
import com.adventnet.me.opmanager.operations.util.OpmPostInvocationUtil;
import com.adventnet.me.opmanager.server.util.ExePpmCommonUtil;
import com.adventnet.nms.util.FileConstants;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.tools.update.UpdateManagerUtil;
import com.calvodex.itom.backup.VssBackupHandler;
import com.zoho.framework.utils.OSCheckUtil;
import com.zoho.mickey.ha.HAHelper;
import com.zoho.mickey.ha.migration.HAPostProcessor;

import java.io.File;
import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ITOMHAPpmPostProcessor extends HAPostProcessor {
    private static final Logger LOGGER = Logger.getLogger(ITOMHAPpmPostProcessor
    		.class.getName());
    
	@Override
    public int install(Properties props) {

		LOGGER.log(Level.INFO, "Entering ITOMHAPpmPostProcessor.install()");
		LOGGER.log(Level.INFO, "ITOMHAPpmPostProcessor.install() :: isMickeyHAEnabled : {0}", Boolean.getBoolean(
				"isMickeyHAEnabled"));
		// With HA off there is nothing to replicate, but a PPM run still needs its progress file
		// removed and the upgrade status updated, and 1 is returned so the patch flow goes on.
		if(!Boolean.getBoolean("isMickeyHAEnabled")) {
			LOGGER.log(Level.INFO, "ITOMHAPpmPostProcessor.install() :: HA is not enabled in current setup. "
					+ "Hence skipping the HA ppm POST handling");
			if (Boolean.getBoolean("isPPM")) {
				ExePpmCommonUtil.getInstance().checkAndDeleteProgressFile();
			}
			OpmPostInvocationUtil.getInstance().handleUpgradeManagerStatusUpdate();
			return 1;
		}
		
		// Boolean.valueOf is true only for the text "true" in any case, so a missing mode property
		// skips the progress update.
		if(Boolean.valueOf(props.getProperty("mode"))){
        	UpdateManagerUtil.updateInstallUIProgress(99,"","Replicating files to failover setup..");
    	}
		
        // The tray icon is stopped before the certificate and the base install run, and is started
        // again at the end whatever super.install returned.
        OpmPostInvocationUtil.getInstance().trayIcon("stop");

        regenerateSelfSignedCertificate();

        int returnVal = super.install(props);

        LOGGER.log(Level.INFO, "ITOMHAPpmPostProcessor.install() :: super.install returnVal :: {0}",
                returnVal);

        // Only a base result of 1 records the update flags; any other value is returned unchanged
        // after the tray icon restarts.
        if (1 == returnVal) {
            // Both primary and secondary get a config update flag; a failed insert is only logged,
            // so install still returns the base result.
            addToFosParams("CONF_UPDATE_IN_PRIMARY","true");
            addToFosParams("CONF_UPDATE_IN_SECONDARY","true");
            if (Boolean.getBoolean("isPPM")) {
                ExePpmCommonUtil.getInstance().checkAndDeleteProgressFile();

                handleTrayIconSync();
            }
            OpmPostInvocationUtil.getInstance().handleUpgradeManagerStatusUpdate();
        }

        OpmPostInvocationUtil.getInstance().trayIcon("start");

        return returnVal;
    }

    /**
     * Does nothing on Linux. The flag is skipped only when the edition is one of the three listed
     * and the server role is the probe class. Otherwise a base build below the threshold records a
     * flag naming the other side, e.g. SYNC_TRAYICON_IN_SECONDARY when this machine is primary.
     */
    private void handleTrayIconSync() {
        if (OSCheckUtil.isLinux()) {
            return;
        }

        String edition = System.getProperty("proType");
        LOGGER.log(Level.INFO, "ITOMHAPpmPostProcessor.handleTrayIconSync :: edition :: " + edition);
        if (!(edition.equals("Enterprise")
                || edition.equals("OPMMSP")
                || edition.equals("OPMPLUSEnterprise"))
                || !"com.me.opmanager.extranet.remote.operations.probe.InitializeProbe".equals(NmsUtil.loadInterfacesList().getProperty("serverRole"))) {
            try {
                // A missing or non-numeric baseBuildNumber throws here and lands in the catch, so
                // no flag is written.
                int baseBuildNumber = Integer.valueOf(System.getProperty("baseBuildNumber"));
                LOGGER.log(Level.INFO, "ITOMHAPpmPostProcessor.handleTrayIconSync :: baseBuildNumber :: {0}",
                        baseBuildNumber);

                if (baseBuildNumber < 128234) {
                    addToFosParams(isPrimary() ? "SYNC_TRAYICON_IN_SECONDARY" :
                            "SYNC_TRAYICON_IN_PRIMARY","true");
                    LOGGER.log(Level.INFO, "ITOMHAPpmPostProcessor.handleTrayIconSync :: updated sync tray icon "
                            + "props");
                }
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "ITOMHAPpmPostProcessor.handleTrayIconSync :: Skipping as its "
                        + "OPM Probe or MSP Probe", e);
            }
        } else {
            LOGGER.log(Level.INFO, "ITOMHAPpmPostProcessor.handleTrayIconSync :: Skipping as its "
                    + "OPM Probe or MSP Probe");
        }
    }

    /**
     * Runs only with HTTPS on, and replaces the certificate only when the current one is
     * self-signed; any failure is printed and install goes on.
     */
    private void regenerateSelfSignedCertificate() {
        if (!NmsUtil.isHttpsEnabled()) {
            LOGGER.log(Level.INFO, "ITOMHAPpmPostProcessor.regenerateSelfSignedCertificate() :: "
                    + "Skipping this as https is not enabled.");
            return;
        }

        try {
            Boolean selfSigned = CertificateUtil.getInstance().isSelfSigned();
            LOGGER.log(Level.INFO, "ITOMHAPpmPostProcessor.regenerateSelfSignedCertificate() :: "
                    + "isHTTPS :: selfSigned :: " + selfSigned);
            if (selfSigned) {
                OPMCertificateManager.getInstance().generateSelfSignedCerts();
                LOGGER.log(Level.INFO, "ITOMHAPpmPostProcessor.regenerateSelfSignedCertificate() :: success.");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addToFosParams(String paramName, String paramValue) {
        LOGGER.log(Level.INFO, "addToFosParams() :: paramName  [" + paramName + "] paramValue [" + paramValue + "]");
        // The new ID is one past the current maximum, computed inside the same statement, so each
        // call adds one row.
        String insertQuery = "INSERT INTO FOSParams VALUES ((SELECT MAX(ID)+1 from FOSParams), ?,?)";
        // Connection and statement are closed by try-with-resources; errors are swallowed so
        // callers never see them.
        try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement insertPS = con.prepareStatement(insertQuery)) {
            insertPS.setString(1, paramName);
            insertPS.setString(2, paramValue);  
            insertPS.execute();
            LOGGER.log(Level.INFO, "addToFosParams() :: ParamName : [" + paramName + "] , ParamValue : [" + paramValue
                    + "] added successfully. ");
        } catch (Exception e) {
            e.printStackTrace();
            LOGGER.log(Level.INFO, "addToFosParams() :: Error occured ");
        } 
    }

    @Override
	public int revert(Properties props) {
		LOGGER.log(Level.INFO, "Entering ITOMHAPpmPostProcessor.revert()");
		try {
			// Unlike install, revert asks HAHelper rather than the system property; 1 means
			// nothing to do, and 9 is returned if that check throws.
			if(!HAHelper.isHAEnabled()) {
				LOGGER.log(Level.INFO, "ITOMHAPpmPostProcessor.revert() :: HA is not enabled in current setup. "
						+ "Hence skipping the POST  revert HA ppm handling");
				return 1;
			}
		}
		catch (Exception e) {
			LOGGER.log(Level.INFO, "ITOMHAPpmPostProcessor.revert() :: "
					+ "Exception in checking if failover is enabled : revert");
			return 9;
		}
		OpmPostInvocationUtil.getInstance().trayIcon("stop");
		int returnVal = super.revert(props);
		OpmPostInvocationUtil.getInstance().trayIcon("start");
		// The backup handler's listener gets the revert status and this class name, and what it
		// returns replaces the status.
		returnVal = VssBackupHandler.getInstance().upgradeRevertListener(returnVal, ITOMHAPpmPostProcessor.class.getName());
		return returnVal;
	}
	
	/**
	 * Returns an empty Properties when the conf file is absent or fails to load, so callers then
	 * get null for every key.
	 */
	private Properties loadFOSProperties() {
        Properties props = new Properties();
        File propsFile = new File(FileConstants.ITOM_FOS_CONF);
        if (propsFile.exists()) {
            try (FileInputStream fs = new FileInputStream(propsFile)) {
                props.load(fs);
            } catch (Exception e) {
                LOGGER.log(Level.INFO, "ITOMHAPpmPostProcessor.loadFOSProperties() :: Error occured.", e);
                e.printStackTrace();
            }
        }
        return props;
    }

    private boolean isPrimary() {
        Properties itomFosConfProps = loadFOSProperties();
        // Primary when the configured primary server equals this machine's ipaddr, ignoring case;
        // a missing key throws, which handleTrayIconSync catches.
        boolean isPrimary = itomFosConfProps .getProperty("fos.primary.server")
                .equalsIgnoreCase(itomFosConfProps.getProperty("ipaddr"));
        LOGGER.log(Level.INFO, "ITOMHAPpmPostProcessor.isPrimary() :: isPrimary :: {0}", isPrimary);
        return isPrimary;
    }

}
