/*
 * Runs failover pre-checks against the Mickey HA classes, and returns early when HA is disabled.
 * invoke calls its helpers in order: create and initialize an HAImpl, load the node-details rows,
 * check that this node's IP is registered, check that no peer is running, then check that the peer
 * can be reached. Fields carry state between the steps: fos and maxBuildNoDO are set by the first
 * two helpers and used by later ones. preCheckErrorObject holds the error of the latest failing
 * helper for setExitInfo. The reach test depends on the platform: a write probe on the peer's
 * share on Windows, otherwise a key-only SSH login.
 */
package com.adventnet.me.opmanager.operations.server.ppm.checks;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.nms.util.FileConstants;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.UpdateManagerUtil;
import com.zoho.mickey.ha.DBUtil;
import com.zoho.mickey.ha.HAHelper;
import com.zoho.mickey.ha.HAImpl;
import com.zoho.mickey.ha.IPHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class HAChecks extends PPMPreChecks {

    private static final Logger LOGGER = Logger.getLogger(HAChecks.class.getName());
    /**
     * Overwritten by each helper just before it reports failure; invoke passes it to setExitInfo
     * straight after, so it always matches the step that just failed.
     */
    private PreCheckErrorObject preCheckErrorObject = null;
    private boolean isMickeyHAEnabled = false;
    /**
     * Set in isFOSInitialized. If initialization failed it stays null, and each later helper
     * catches the resulting exception and records its own error.
     */
    private HAImpl fos = null;
    private DataObject maxBuildNoDO = null;
    /**
     * Loaded in isPeerSetupAccessible and read by both reach tests: the share name, credentials
     * and remote directory on Windows, and the login user for SSH.
     */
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

        try {
            // If this throws, the flag stays false, so after recording error 2301 the method still
            // falls into the skip branch.
            isMickeyHAEnabled = HAHelper.isHAEnabled();
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Error occurred while checking HA enabled.", e);
            preCheckErrorObject = preCheckErrorHandler.getError("2301")
                    .setSolutionParams(preCheckHandler.getHomeDir());
            setExitInfo(preCheckErrorObject, true);
        }

        LOGGER.log(Level.INFO, "HAChecks :: isMickeyHAEnabled :: " + isMickeyHAEnabled);
        // Publishes the outcome as a JVM-wide system property, "true" or "false", for code outside
        // this class.
        System.setProperty("isMickeyHAEnabled", String.valueOf(isMickeyHAEnabled));

        if (!isMickeyHAEnabled) {
            LOGGER.log(Level.INFO, "Skipping HA Failover Checks..");
            return;
        }

        System.setProperty("baseBuildNumber", String.valueOf(preCheckHandler.getCurrentBuildNumber()));

        // isFOSBuildMatches depends on fos and maxBuildNoDO from the two steps above. If either is
        // missing, its catch stores error 2305.
        if (!isFOSInitialized()) {
            setExitInfo(preCheckErrorObject, true);
        }
        if (!isFOSNodeDetailsPresent()) {
            setExitInfo(preCheckErrorObject, true);
        }
        if (!isFOSBuildMatches()) {
            setExitInfo(preCheckErrorObject, true);
        }
        // During a live health check the || short-circuits, so the peer is never queried and only
        // a skip is logged. Otherwise a true result, including a failed lookup, exits with 2306 or
        // 2307.
        if (isLiveHealthCheck || isOtherNodeAlive()) {
            if (isLiveHealthCheck) {
                setHealthCheckSkip("HAChecks.isOtherNodeAlive()");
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
            fos = new HAImpl();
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
            LOGGER.log(Level.INFO, "HAChecks : maxBuildNoDO ::{0}", new Object[]{maxBuildNoDO});
        } catch (DataAccessException e) {
            LOGGER.log(Level.SEVERE, "Error occurred while fetching FOSNodeDetails.", e);
        }
        // A null from a caught DataAccessException and an empty result both fall through to error
        // 2303.
        if (!(maxBuildNoDO == null || maxBuildNoDO.isEmpty())) {
            return true;
        }
        preCheckErrorObject = preCheckErrorHandler.getError("2303")
                .setSolutionParams(preCheckHandler.getHomeDir());
        return false;
    }

    private boolean isFOSBuildMatches() {
        try {
            Criteria cr = new Criteria(new Column("FOSNodeDetails", "IP"), fos.getHAConfig().ipaddr(), 0);
            // Parsed only for the 2304 message; a missing BUILD_NUMBER throws and becomes error
            // 2305.
            Long latestBuildNumber = Long.parseLong(maxBuildNoDO.getFirstValue("FOSNodeDetails", "BUILD_NUMBER")
                    .toString());
            LOGGER.log(Level.INFO, "HAChecks : Latest build number in DB {0}", new Object[]{latestBuildNumber});
            // Succeeds only if a row's IP equals the address from this node's HA config. Otherwise
            // the first row's IP is reported with its build number.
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
            // A failed query returns true with error 2306, which invoke treats like a running
            // peer.
            peerIP = fos.getOtherAliveNode();
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Error occurred while fetching getOtherAliveNode.", e);
            preCheckErrorObject = preCheckErrorHandler.getError("2306")
                    .setSolutionParams(preCheckHandler.getHomeDir());
            return true;
        }
        LOGGER.log(Level.INFO, "HAChecks : Other Alive node : " + peerIP);
        // Both a non-empty peer IP and a true standalone master health check are needed to report
        // 2307.
        if (peerIP != null && !"".equals(peerIP) && HAImpl.standAloneMasterHealthCheck()) {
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
            // Fetches the other node without regard to whether it is alive; a failure returns
            // false with error 2308.
            peerIP = fos.getOtherNode();
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Error occurred while fetching getOtherAliveNode.", e);
            preCheckErrorObject = preCheckErrorHandler.getError("2308")
                    .setSolutionParams(preCheckHandler.getHomeDir());
            return false;
        }
        // Loaded before the platform branch because both reach tests read it. A null peer IP skips
        // both tests and the method returns true.
        fosProps = preCheckHandler.loadProperties(FileConstants.ITOM_FOS_CONF);
        if (preCheckHandler.isWindows()) {
            if (peerIP != null && !checkPeerAccessibility(peerIP)) {
                preCheckErrorObject = preCheckErrorHandler.getError("2309")
                        .setErrorParams(fosProps.getProperty("repl.remoteinstallationDir", "OpManager"), peerIP)
                        .setSolutionParams(fosProps.getProperty("repl.remoteinstallationDir", "OpManager"), peerIP, preCheckHandler.getHomeDir());
                preCheckErrorObject = preCheckErrorObject.setHealthCheckErrorParams(fosProps.getProperty("repl.remoteinstallationDir", "OpManager"), peerIP)
                        .setHealthCheckSolutionParams(fosProps.getProperty("repl.remoteinstallationDir", "OpManager"), peerIP);
                return false;
            }
        } else {
            // Error 2310 takes only the peer IP, since the SSH test uses no share directory.
            if (peerIP != null && !checkPeerSSHAccessibility(peerIP)) {
                preCheckErrorObject = preCheckErrorHandler.getError("2310")
                        .setErrorParams(peerIP)
                        .setSolutionParams(peerIP, preCheckHandler.getHomeDir());
                preCheckErrorObject = preCheckErrorObject.setHealthCheckErrorParams(peerIP)
                .setHealthCheckSolutionParams(peerIP);
                return false;
            }
        }
        return true;
    }

    private boolean checkPeerAccessibility(String peerIP) {
        boolean isReachable = false;
        try {
            // Only a value of "true", ignoring case, turns credentials on; otherwise no net use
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
                // The share session opened here is dropped after the probe. An exception in
                // between skips the logout and the method returns false.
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
            boolean direxists = sharePathLocation.isDirectory();
            LOGGER.log(Level.INFO, "Share path Location {0} exists ? :: {1}", new Object[]{sharePathLocation, direxists});
            Long timeStamp = System.currentTimeMillis();
            String tempDirName = "TestFolder-" + timeStamp;
            String targetDir = sharePathLocation.getAbsolutePath() + File.separator + tempDirName;
            LOGGER.log(Level.INFO, "Temp File Path to be created :: {0}", targetDir.replace("\\", "\\\\"));
            File testDir = new File(targetDir);
            // The result rests only on mkdir: an existing folder, a missing path or no write
            // permission all give false. The earlier isDirectory result is only logged.
            retVal = testDir.mkdir();
            LOGGER.log(Level.INFO, "Is the Share has Write Access ? :: {0}", retVal);
            // Removes the TestFolder-<millis> probe so the share is left unchanged; the delete
            // result is not checked.
            if (retVal && testDir.isDirectory()) {
                testDir.delete();
            }
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Caught exception while creating share access conf", ex);
        }
        return retVal;
    }

    private boolean checkPeerSSHAccessibility(String peerIP) {
        Process process = null;
        // A peer that does not answer the ping fails at once, before the username is checked or
        // ssh is started.
        if (!IPHandler.ping(peerIP)) {
            return false;
        }
        // Falls back to root when repl.username is absent.
        String username = fosProps.getProperty("repl.username", "root");
        if (!isUserNameValid(username)) {
            LOGGER.log(Level.INFO, "HAChecks.testSSHConnection() :: Invalid user name found , hence returning false");
            return false;
        }
        List<String> cmds = new ArrayList<>();

        cmds.add("ssh");
        cmds.add("-o");
        // BatchMode=yes makes ssh fail instead of prompting for a password, so only logins that
        // need no interactive input pass.
        cmds.add("BatchMode=yes");
        cmds.add(username + "@" + peerIP);
        // The remote command only exits, so the exit status shows whether the connection and the
        // login worked.
        cmds.add("exit");
        LOGGER.log(Level.INFO, "command :: " + cmds);
        try {
            ProcessBuilder processBuilder = new ProcessBuilder(cmds);
            process = processBuilder.start();
            // Blocks until ssh ends. An exit value of 0 means success and any other value means
            // failure.
            process.waitFor();
            int result = process.exitValue();
            if (result == 0) {
                LOGGER.log(Level.INFO, "HAChecks.testSSHConnection() :: SSH connection successful");
                return true;
            } else {
                LOGGER.log(Level.INFO, "HAChecks.testSSHConnection() :: SSH connection Failed");
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "HAChecks.testSSHConnection() :: Caught exception while checking SSH connection to Peer server", e);
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
        return false;
    }

    private boolean isUserNameValid(String username) {
        // root is accepted without the pattern test.
        if (!"root".equals(username)) {
            // Rejects any name that contains one of the listed punctuation characters. For example
            // "svc_user" passes, while "admin;x" or "a/b" fails; hyphen and underscore are not in
            // the set.
            String regex = ".*[!@#$%^&*()+=\\\\[\\\\]{}|;:'\",<>?/].*";
            return !username.matches(regex);
        }
        return true;
    }

    @Override
    protected void preExit() {
    }

}
