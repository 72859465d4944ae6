/*
 * Blocks a patch package when the installation already carries fixes the package lacks, or when a
 * range-type patch was applied last and the new patch version sorts lower. preInvoke runs
 * setDetails, which sets the role flags. invoke then runs the fix check, telling it whether probe
 * fixes count, and runs the range check only if the fix check passed. Each failing check stores
 * its error in preCheckErrorObject before returning, and invoke hands that object to setExitInfo.
 */
package com.adventnet.me.opmanager.operations.server.ppm.checks;

import com.adventnet.me.opmanager.operations.server.NFAPatchChangesForPreProcessor;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.tools.update.installer.VersionProfile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class QPMChecks extends PPMPreChecks {

    private static final Logger LOGGER = Logger.getLogger(QPMChecks.class.getName());

    /**
     * Filled only by the check that fails; invoke passes it to setExitInfo right after that check
     * returns.
     */
    private PreCheckErrorObject preCheckErrorObject = null;

    /**
     * Role flags, false by default and set only in setDetails. Of these, invoke reads isCentral
     * and isFwaAdmin.
     */
    private boolean isCentral = false;
    private boolean isProbe = false;
    private boolean isFwaAdmin = false;
    private boolean isFwaColl = false;

    @Override
    protected String getProgressMsg() {
        return "Validating QPM";
    }

    @Override
    protected void preInvoke() {
        setDetails();
    }

    @Override
    protected void invoke() throws Exception {

        // The argument is true on a central server, an NFA central server or an FWA admin server.
        // Only then are the probes' custom patch fixes compared as well as this setup's own.
        if (!isQpmFixIncludedInPPM(isCentral || NFAPatchChangesForPreProcessor.getInstance().isNFACentralServer() || isFwaAdmin)) {
            // The fix check returns here, so a missing fix is the error the check exits with.
            setExitInfo(preCheckErrorObject, true);
            return;
        }

        // Reached only when every applied fix is bundled, so at most one error is reported per
        // run.
        if (isPPMRangeRestrictionNeeded()) {
            setExitInfo(preCheckErrorObject, true);
            return;
        }

    }

    @Override
    public void preExit() {

    }

    /**
     * Enterprise editions tell probe from central by the serverRole class name in the interfaces
     * list. The FWADE edition reads server.type from enterprise.txt instead, where DS sets the
     * collector flag and AS sets the admin flag. Any other edition leaves all four flags false.
     */
    private void setDetails() {
        String edition = System.getProperty("proType");
        if ("Enterprise".equalsIgnoreCase(edition) || "OPMPLUSEnterprise".equalsIgnoreCase(edition)) {
            final Properties prp = NmsUtil.loadInterfacesList();
            final String serverRoleImpl = prp.getProperty("serverRole");
            if ("com.me.opmanager.extranet.remote.operations.probe.InitializeProbe".equals(serverRoleImpl)) {
                isProbe = true;
            } else if ("com.me.opmanager.extranet.remote.operations.server.noc.InitializeCentral".equals(serverRoleImpl)) {
                isCentral = true;
            }
        }
        if ("FWADE".equals(edition)) {
            final String serverType = getFWADEServerType();
            if ("DS".equals(serverType)) {
                isFwaColl = true;
            }
            if ("AS".equals(serverType)) {
                isFwaAdmin = true;
            }
        }
    }

    /**
     * Checks the comma-separated unique_id list in fixes_id.properties first, then, if the
     * parameter is true, every probe's list in probesCustomPatchDetails.properties. The first ID
     * missing from the bundled set stores an error and returns false. A missing file or empty list
     * counts as nothing to check. Example: unique_id "A1,B2" with bundled set {A1} fails on B2
     * with error 1601.
     */
    private boolean isQpmFixIncludedInPPM(boolean isCentral) {

        HashSet issueFixedInPPMIds = getBundledFixesInPPM();
        String logMessage = "";
        String fixesIdFilePath = preCheckHandler.getHomeDir() + File.separator + "conf" + File.separator + "JarTracker" + File.separator + "fixes_id.properties";
        File fixesIdFile = new File(fixesIdFilePath);

        if (fixesIdFile.exists()) {
            Properties fixIdProperties = preCheckHandler.loadProperties(fixesIdFilePath);
            String issueIdsString = fixIdProperties.getProperty("unique_id", "");

            if (issueIdsString != null && issueIdsString.trim().length() != 0) {
                logMessage = "Fixes id present in fixes_id.properties =>" + issueIdsString;
                LOGGER.log(Level.INFO, logMessage);
                // Only the whole string is trimmed, so each ID is compared exactly as written
                // between the commas.
                String appliedFixInSetup[] = issueIdsString.trim().split(",");
                for (String fixId : appliedFixInSetup) {
                    if (!issueFixedInPPMIds.contains(fixId)) {
                        preCheckErrorObject = preCheckErrorHandler.getError("1601").setErrorParams(fixId).setSolutionParams(preCheckHandler.getHomeDir());
                        logMessage = "Fixes applied in this setup, But respective fix not present in this PPM : Applied Fix ID : " + fixId;
                        LOGGER.log(Level.INFO, logMessage);
                        return false;
                    }
                }
            }
        }

        String prbCstmPchFilePath = preCheckHandler.getHomeDir() + File.separator + "conf" + File.separator + "JarTracker" + File.separator + "probesCustomPatchDetails.properties";
        File prbCstmPchFilePathFile = new File(prbCstmPchFilePath);

        // Uses the parameter, which shadows the field. Each property key is a probe name, and its
        // value is that probe's comma-separated fix IDs.
        if (isCentral && prbCstmPchFilePathFile.exists()) {
            Properties probeCustomPatchprop = preCheckHandler.loadProperties(prbCstmPchFilePath);
            Set<Map.Entry<Object, Object>> entries = probeCustomPatchprop.entrySet();
            for (Map.Entry<Object, Object> entry : entries) {
                String probeName = (String) entry.getKey();
                String fixesIds = (String) entry.getValue();
                if (fixesIds != null && fixesIds.trim().length() != 0) {
                    String appliedFixInSetup[] = fixesIds.trim().split(",");
                    for (String fixId : appliedFixInSetup) {
                        if (!issueFixedInPPMIds.contains(fixId)) {
                            // Later assignments override earlier ones. The default is 1602, an NFA
                            // central server gives 1603 without the probe name, and the FWADE
                            // edition gives 1604.
                            preCheckErrorObject = preCheckErrorHandler.getError("1602").setErrorParams(fixId, probeName).setSolutionParams(preCheckHandler.getHomeDir());
                            if (NFAPatchChangesForPreProcessor.getInstance().isNFACentralServer()) {
                                preCheckErrorObject = preCheckErrorHandler.getError("1603").setErrorParams(fixId).setSolutionParams(preCheckHandler.getHomeDir());
                            }
                            if ("FWADE".equals(System.getProperty("proType"))) {
                                preCheckErrorObject = preCheckErrorHandler.getError("1604").setErrorParams(fixId, probeName).setSolutionParams(preCheckHandler.getHomeDir());
                            }
                            logMessage = "Fixes applied in this " + probeName + " setup, But respective fix not present in this PPM : Applied Fix ID : " + fixId;
                            LOGGER.log(Level.INFO, logMessage);
                            return false;
                        }
                    }
                }

            }
        }

        return true;
    }

    /**
     * Builds the bundled ID set from accepted_changes.txt and issuecompromise.properties in the
     * package's JarTracker folder, one trimmed line per entry. A health check reads the patch
     * directory itself, and other runs read its PreInstall subfolder. A read error is logged and
     * the entries read so far are kept, so a missing or unreadable file only shrinks the set.
     */
    private HashSet getBundledFixesInPPM() {
        preCheckHandler.getPatchProps();
        String preInstallDirPath = (isHealthCheck ? preCheckHandler.getPatchDir() : preCheckHandler.getPatchDir() + "PreInstall") + File.separator + "JarTracker";
        HashSet<String> issueFixedInPPMIds = new HashSet<>();
        File acceptedChangesFile = new File(preInstallDirPath + File.separator + "accepted_changes.txt");
        if (acceptedChangesFile.exists()) {
            BufferedReader bufferedReader = null;
            try {
                bufferedReader = new BufferedReader(new FileReader(acceptedChangesFile));
                String line = null;
                while ((line = bufferedReader.readLine()) != null) {
                    issueFixedInPPMIds.add(line.trim());
                }
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Exception occured while fetching [accepted_changes] bundled in PPM :: ", e);
            } finally {
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (IOException e) {
                        LOGGER.log(Level.SEVERE, "Exception occured while bufferedreader close. :: ", e);
                    }
                }
            }
        }
        File issueCompremiseFile = new File(preInstallDirPath + File.separator + "issuecompromise.properties");
        if (issueCompremiseFile.exists()) {
            BufferedReader bufferedReader = null;
            try {
                bufferedReader = new BufferedReader(new FileReader(issueCompremiseFile));
                String line = null;
                while ((line = bufferedReader.readLine()) != null) {
                    issueFixedInPPMIds.add(line.trim());
                }
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Exception occured while fetching [issuecompromise] bundled in PPM :: ", e);
            } finally {
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (IOException e) {
                        LOGGER.log(Level.SEVERE, "Exception occured while bufferedreader close. :: ", e);
                    }
                }
            }
        }

        return issueFixedInPPMIds;
    }

    /**
     * If server.type is absent the null result matches neither DS nor AS, leaving both FWA flags
     * false.
     */
    private String getFWADEServerType() {

        String enterpriseFile = preCheckHandler.getHomeDir() + File.separator + "enterprise.txt";
        Properties enterpriseProps = preCheckHandler.loadProperties(enterpriseFile);
        LOGGER.log(Level.INFO, "FWA - Enterprise props : " + enterpriseProps);
        return enterpriseProps.getProperty("server.type");
    }

    /**
     * Returns true only when the last applied version contains _range_ and the current
     * patchversion sorts lower. Any exception, such as a version without a dash, is logged and
     * treated as no restriction. Setting the skip.range.qpm.check system property to true bypasses
     * the whole check.
     */
    private boolean isPPMRangeRestrictionNeeded() {

        try {
            if (Boolean.getBoolean("skip.range.qpm.check")) {
                LOGGER.log(Level.WARNING, "isPPMRangeRestrictionNeeded ::  skip.range.qpm.check = true , hence skipping range QPM check ");
                return false;
            }
            String lastPatchVersion = getLastPatchVersion();
            LOGGER.log(Level.INFO, "isPPMRangeRestrictionNeeded :: Last PatchVersion applied : {0} ", lastPatchVersion == null ? "None" : lastPatchVersion);

            if (lastPatchVersion == null || !lastPatchVersion.contains("_range_")) {
                LOGGER.log(Level.INFO, "isPPMRangeRestrictionNeeded :: PPM range restriction is not needed since range QPM is not applied in the setup");
                return false;
            }

            String currentPatchVersion = System.getProperty("patchversion");

            LOGGER.log(Level.INFO, "isPPMRangeRestrictionNeeded :: Current PatchVersion : {0} ", currentPatchVersion);

            // The major part is the second dash-separated field. The last version's minor part
            // runs from its last dash to its last dot, and the current one's runs from its last
            // dash to the end. Example: last "P_range_Q-12.8-500.zip" gives 12.8 and 500, and
            // current "R-12.8-400" gives 12.8 and 400.
            String lastPatchMajorVersion = lastPatchVersion.split("-")[1];
            String lastPatchMinorVersion = lastPatchVersion.substring(lastPatchVersion.lastIndexOf("-") + 1, lastPatchVersion.lastIndexOf("."));
            String currentPatchMajorVersion = currentPatchVersion.split("-")[1];
            String currentPatchMinorVersion = currentPatchVersion.substring(currentPatchVersion.lastIndexOf("-") + 1);

            LOGGER.log(Level.INFO, "isPPMRangeRestrictionNeeded :: LastPatchMajorVersion :: {0} , LastPatchMinorVersion :: {1}", new Object[]{lastPatchMajorVersion, lastPatchMinorVersion});
            LOGGER.log(Level.INFO, "isPPMRangeRestrictionNeeded :: CurrentPatchMajorVersion :: {0} , CurrentPatchMinorVersion :: {1}", new Object[]{currentPatchMajorVersion, currentPatchMinorVersion});

            // This is a string comparison of major plus minor, character by character. In the
            // example "12.8400" sorts before "12.8500", so the current version counts as lower.
            boolean isCurrentVersionLower = (currentPatchMajorVersion + currentPatchMinorVersion).compareTo((lastPatchMajorVersion + lastPatchMinorVersion)) < 0;

            LOGGER.log(Level.INFO, "isPPMRangeRestrictionNeeded :: isCurrentVersionLower : {0}", isCurrentVersionLower);

            if (!isCurrentVersionLower) {
                return false;
            }

            // Drops the last character of the major part, appends the minor part and strips the
            // dots. The example gives "12." plus "500", which becomes 12500, the lowest version
            // the error allows.
            String qpmRangeToVer = (lastPatchMajorVersion.substring(0, lastPatchMajorVersion.length() - 1) + lastPatchMinorVersion).replaceAll("\\.", "");
            preCheckErrorObject = preCheckErrorHandler.getError("1605").setErrorParams(lastPatchVersion, qpmRangeToVer).setSolutionParams(qpmRangeToVer, preCheckHandler.getHomeDir());

            String logMessage = "Since a range-supported QPM is already applied in this setup, only PPM versions greater than or equals to " + qpmRangeToVer + " can be applied";
            LOGGER.log(Level.SEVERE, "isPPMRangeRestrictionNeeded :: {0}", logMessage);
            return true;
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "isPPMRangeRestrictionNeeded :: Exception occurred while checking whether PPM range restriction needed : ", ex);
        }
        return false;
    }

    /**
     * Returns the last entry of the version list read from Patch/specs.xml. Returns null when the
     * file is absent or the list is null.
     */
    private String getLastPatchVersion() {
        final String specsPath = preCheckHandler.getHomeDir() + File.separator + "Patch" + File.separator + "specs.xml";

        if (!(new File(specsPath)).exists()) {
            LOGGER.log(Level.INFO, "getLastPatchVersion :: specs.xml file does not exist");
            return null;
        }
        final VersionProfile vProfile = VersionProfile.getInstance();
        vProfile.readDocument(specsPath, false, false);
        final String[] ver = vProfile.getTheVersions();
        if (ver != null) {
            final int length = ver.length;
            return ver[length - 1];
        }
        return null;
    }

}
