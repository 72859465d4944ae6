/*
 * Runs the failover pre-checks when the Mickey FOS layer is enabled, and returns early when it is
 * not. invoke calls its helpers in a fixed order: create and initialize a FOS instance, load the
 * node-details rows, confirm this node's IP is among them, confirm no peer is running, then test
 * write access to the peer's installation share. The helpers share state through fields: fos and
 * maxBuildNoDO are set by the first two and read by the later ones. Each failing helper stores its
 * error in preCheckErrorObject, which invoke then passes to setExitInfo.
 */
package com.adventnet.me.opmanager.operations.server.ppm.checks;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.nms.util.FileConstants;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.UpdateManagerUtil;
import com.adventnet.persistence.fos.DBUtil;
import com.adventnet.persistence.fos.FOS;

import java.io.File;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FOSChecks extends PPMPreChecks {

    private static final Logger LOGGER = Logger.getLogger(FOSChecks.class.getName());
    /**
     * Each helper overwrites this just before returning its failure value, so invoke passes
     * setExitInfo the error of the check that has just failed.
     */
    private PreCheckErrorObject preCheckErrorObject = null;
    private boolean isMickeyFosEnabled = false;
    private FOS fos = null;
    private DataObject maxBuildNoDO = null;
    private Properties fosProps = null;

    @Override
    protected String getProgressMsg() {
        return "Validating Failover settings";
    }

    @Override
    protected void preInvoke() {
    }

    @Override
    protected void invoke() throws Exception {

        // If the enabled check throws, the flag keeps its false default, so after recording error
        // 2301 the method still takes the skip branch below.
        try {
            isMickeyFosEnabled = FOS.isEnabled();
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Error occurred while checking FOS enabled.", e);
            preCheckErrorObject = preCheckErrorHandler.getError("2301")
                    .setSolutionParams(preCheckHandler.getHomeDir());
            setExitInfo(preCheckErrorObject, true);
        }

        LOGGER.log(Level.INFO, "FOSChecks :: isMickeyFosEnabled :: " + isMickeyFosEnabled);
        // Publishes the flag JVM-wide as the string "true" or "false" so code outside this class
        // can read it with System.getProperty.
        System.setProperty("isMickeyFosEnabled", String.valueOf(isMickeyFosEnabled));

        if (!isMickeyFosEnabled) {
            LOGGER.log(Level.INFO, "Skipping FOS Failover Checks..");
            return;
        }

        System.setProperty("baseBuildNumber", String.valueOf(preCheckHandler.getCurrentBuildNumber()));

        // Order matters: isFOSBuildMatches reads fos and maxBuildNoDO set by the two checks above,
        // and if either is null the exception is caught there and error 2305 is stored.
        if (!isFOSInitialized()) {
            setExitInfo(preCheckErrorObject, true);
        }
        if (!isFOSNodeDetailsPresent()) {
            setExitInfo(preCheckErrorObject, true);
        }
        if (!isFOSBuildMatches()) {
            setExitInfo(preCheckErrorObject, true);
        }
        // The || short-circuits, so during a live health check isOtherNodeAlive is never called
        // and only a skip is recorded. Otherwise a true result, including a failed lookup, exits
        // with error 2306 or 2307.
        if (isLiveHealthCheck || isOtherNodeAlive()) {
            if (isLiveHealthCheck) {
                setHealthCheckSkip("FOSChecks.isOtherNodeAlive()");
            } else {
                setExitInfo(preCheckErrorObject, true);
            }
        }
        if (!isPeerSetupAccessible()) {
            setExitInfo(preCheckErrorObject, true);
        }
    }

    private boolean isFOSInitialized() {
        try {
            fos = new FOS();
            fos.initialize();
            return true;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Error occurred while FOS initialization.", e);
            preCheckErrorObject = preCheckErrorHandler.getError("2302")
                    .setSolutionParams(preCheckHandler.getHomeDir());
        }
        return false;
    }

    private boolean isFOSNodeDetailsPresent() {
        try {
            maxBuildNoDO = DBUtil.getMaxBuildNumberDO();
            LOGGER.log(Level.INFO, "FOSChecks : maxBuildNoDO ::{0}", new Object[]{maxBuildNoDO});
        } catch (DataAccessException e) {
            LOGGER.log(Level.SEVERE, "Error occurred while fetching FOSNodeDetails.", e);
        }
        // A thrown DataAccessException leaves the field null, so a failed fetch and an empty
        // result both end in error 2303.
        if (!(maxBuildNoDO == null || maxBuildNoDO.isEmpty())) {
            return true;
        }
        preCheckErrorObject = preCheckErrorHandler.getError("2303")
                .setSolutionParams(preCheckHandler.getHomeDir());
        return false;
    }

    private boolean isFOSBuildMatches() {
        try {
            Criteria cr = new Criteria(new Column("FOSNodeDetails", "IP"), fos.getFOSConfig().ipaddr(), 0);
            // The build number only fills the 2304 message; a missing value throws here and is
            // reported as 2305 instead.
            Long latestBuildNumber = Long.parseLong(maxBuildNoDO.getFirstValue("FOSNodeDetails", "BUILD_NUMBER")
                    .toString());
            LOGGER.log(Level.INFO, "FOSChecks : Latest build number in DB {0}", new Object[]{latestBuildNumber});
            // Passes only when a row's IP equals this node's configured address. Otherwise the
            // first row's IP and build number show which node the data belongs to.
            if (maxBuildNoDO.getRow("FOSNodeDetails", cr) != null) {
                return true;
            }
            String ip = (String) maxBuildNoDO.getFirstValue("FOSNodeDetails", "IP");
            preCheckErrorObject = preCheckErrorHandler.getError("2304")
                    .setErrorParams(ip, latestBuildNumber)
                    .setSolutionParams(preCheckHandler.getHomeDir());
            return false;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Error occurred while fetching FOSNodeDetails.", e);
            preCheckErrorObject = preCheckErrorHandler.getError("2305")
                    .setSolutionParams(preCheckHandler.getHomeDir());
        }
        return false;
    }

    private boolean isOtherNodeAlive() {
        String peerIP = null;
        try {
            // A failure to query the peer returns true with error 2306, so the caller handles it
            // the same way as a live peer.
            peerIP = fos.getOtherAliveNode();
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Error occurred while fetching getOtherAliveNode.", e);
            preCheckErrorObject = preCheckErrorHandler.getError("2306")
                    .setSolutionParams(preCheckHandler.getHomeDir());
            return true;
        }
        LOGGER.log(Level.INFO, "FOSChecks : Other Alive node : " + peerIP);
        // The peer counts as running only if a non-empty IP comes back and
        // standAloneMasterHealthCheck also returns true. The same IP fills both the normal and the
        // health-check message parameters.
        if (peerIP != null && !"".equals(peerIP) && FOS.standAloneMasterHealthCheck()) {
            preCheckErrorObject = preCheckErrorHandler.getError("2307")
                    .setErrorParams(peerIP)
                    .setSolutionParams(peerIP, preCheckHandler.getHomeDir());
            preCheckErrorObject = preCheckErrorObject.setHealthCheckErrorParams(peerIP)
                    .setHealthCheckSolutionParams(peerIP);
            return true;
        }
        return false;

    }

    private boolean isPeerSetupAccessible() {
        String peerIP = null;

        try {
            // Asks for the other node whether or not it is alive; a failure here returns false
            // with error 2308.
            peerIP = fos.getOtherNode();
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Error occurred while fetching getOtherAliveNode.", e);
            preCheckErrorObject = preCheckErrorHandler.getError("2308")
                    .setSolutionParams(preCheckHandler.getHomeDir());
            return false;
        }
        LOGGER.log(Level.INFO, "FOSChecks : Other node : " + peerIP);
        fosProps = preCheckHandler.loadProperties(FileConstants.ITOM_FOS_CONF);
        // Only the keys are logged, the properties hold the share password
        LOGGER.log(Level.INFO, "FOSChecks : fosProps : " + (fosProps != null ? fosProps.stringPropertyNames() : null));
        // With no peer IP the share test is skipped and the method passes. Each message uses the
        // same "OpManager" default as the share path.
        if (peerIP != null && !checkPeerAccessibility(peerIP)) {
            preCheckErrorObject = preCheckErrorHandler.getError("2309")
                    .setErrorParams(fosProps.getProperty("repl.remoteinstallationDir", "OpManager"), peerIP)
                    .setSolutionParams(fosProps.getProperty("repl.remoteinstallationDir", "OpManager"), peerIP, preCheckHandler.getHomeDir());
            preCheckErrorObject = preCheckErrorObject.setHealthCheckErrorParams(fosProps.getProperty("repl.remoteinstallationDir", "OpManager"), peerIP)
                    .setHealthCheckSolutionParams(fosProps.getProperty("repl.remoteinstallationDir", "OpManager"), peerIP);
            return false;
        }
        return true;
    }

    private boolean checkPeerAccessibility(String peerIP) {
        boolean isReachable = false;
        try {
            // Any value other than "true", ignoring case, leaves credentials off, so no net use
            // command runs.
            Boolean useCredentials = Boolean.valueOf(fosProps.getProperty("repl.usecredentials", "false"));
            String netuseLogin = null;
            String netuseLogout = null;
            if (useCredentials) {
                String shareName = fosProps.getProperty("repl.sharename");
                String userName = fosProps.getProperty("repl.username");
                String password = fosProps.getProperty("repl.password");
                netuseLogin = "net use \\\\" + peerIP + "\\" + shareName + " /user:" + userName + " " + password;
                netuseLogout = "net use \\\\" + peerIP + "\\" + shareName + " /d";
            }
            if (useCredentials) {
                // The share session is opened before the write test and dropped after it. If
                // something in between throws, the catch skips the logout and the method returns
                // false.
                UpdateManagerUtil.executeNetUseCommand(netuseLogin);
            }
            String remoteInstallationDir = fosProps.getProperty("repl.remoteinstallationDir", "OpManager");
            String location = "\\\\" + peerIP + "\\" + remoteInstallationDir;

            isReachable = isOtherServerReachable(location);
            if (useCredentials) {
                UpdateManagerUtil.executeNetUseCommand(netuseLogout);
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while checking failover server reachability.. ", ex);
        }
        return isReachable;
    }

    private boolean isOtherServerReachable(String location) {
        boolean retVal = false;
        try {
            File sharePathLocation = new File(location);
            // This directory check is only logged; the result depends only on whether mkdir
            // succeeds.
            boolean direxists = sharePathLocation.isDirectory();
            LOGGER.log(Level.INFO, "Share path Location {0} exists ? :: {1}", new Object[]{sharePathLocation, direxists});
            Long timeStamp = System.currentTimeMillis();
            // A millisecond timestamp makes each probe folder name distinct, for example
            // TestFolder-12345.
            String tempDirName = "TestFolder-" + timeStamp;
            String targetDir = sharePathLocation.getAbsolutePath() + File.separator + tempDirName;
            LOGGER.log(Level.INFO, "Temp File Path to be created :: {0}", targetDir.replace("\\", "\\\\"));
            File testDir = new File(targetDir);
            // mkdir also returns false when the folder already exists or the share path is
            // missing, so each of these cases reads as no write access.
            retVal = testDir.mkdir();
            LOGGER.log(Level.INFO, "Is the Share has Write Access ? :: {0}", retVal);
            if (retVal && testDir.isDirectory()) {
                // Removes the probe folder so the peer is left as it was; the result of delete is
                // not checked.
                testDir.delete();
            }
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Caught exception while creating share access conf", ex);
        }
        return retVal;
    }

    @Override
    protected void preExit() {
    }

}
