/*
 * Validates the installed license before an upgrade and publishes license, locale and tray-icon
 * settings as JVM system properties. preInvoke reads the language and country into the LOCALE_*
 * properties. invoke then runs isValidLicense, which reads LOCALE_COUNTRY back to decide whether
 * to skip the context and maintenance checks, and afterwards sets the tray icon name.
 * isValidLicense stores an error (1501 to 1505) in preCheckErrorObject before returning false, and
 * invoke hands that field to setExitInfo. Most state passes through System properties, so the
 * order of these calls matters.
 */
package com.adventnet.me.opmanager.operations.server.ppm.checks;

import com.adventnet.me.itom.framework.FrameworkUtil;
import com.adventnet.me.opmanager.operations.util.OpmPostInvocationUtil;
import com.adventnet.me.opmanager.server.util.LicenseUtil;
import com.adventnet.nms.util.FileConstants;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.tools.prevalent.Wield;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LicenseChecks extends PPMPreChecks {

    private static final Logger LOGGER = Logger.getLogger(LicenseChecks.class.getName());
    /**
     * Holds the error from the failed license step for invoke to pass to setExitInfo, and stays
     * null while all steps pass.
     */
    private PreCheckErrorObject preCheckErrorObject = null;

    @Override
    protected String getProgressMsg() {
        return "Validating license";
    }

    @Override
    protected void preInvoke() {
        System.setProperty("isMultiPdtSupported", "true");
        setLocaleParameters();
    }

    @Override
    protected void invoke() throws Exception {
        if (!isValidLicense()) {
            setExitInfo(preCheckErrorObject, true);
        }
        // Reached after the license result is handled either way, as long as setExitInfo returns.
        setTrayIconSysProp();
    }

    @Override
    public void preExit() {

    }

    /**
     * The first matching product flag wins, and within it the product context picks the central,
     * probe or standalone name. Probe installs prefer a per-probe executable in BIN_DIR when it
     * exists, such as OpManagerProbeTrayIcon-X.exe for a probe named X, and record it in a
     * custom-name property too. If no flag matches, trayIconName stays null and the property is
     * left unchanged.
     */
    private void setTrayIconSysProp() {
        String trayIconName = null;
        if (FrameworkUtil.isOPM) {

            if (FrameworkUtil.getProductContext() == 1 || FrameworkUtil.getProductContext() == 5) {
                trayIconName = "OpManagerCentralTrayIcon.exe";
            }
            else if ((FrameworkUtil.getProductContext() == 2) || (FrameworkUtil.getProductContext() == 6)) {
                String probeName = OpmPostInvocationUtil.getProbeName();
                if (new File(FileConstants.BIN_DIR + "OpManagerProbeTrayIcon-" + probeName + ".exe").exists()) {
                    trayIconName = "OpManagerProbeTrayIcon-" + probeName + ".exe";
                    System.setProperty("opmCustomProbeTrayIconName", trayIconName);
                }
                else {
                    trayIconName = "OpManagerProbeTrayIcon.exe";
                }
            }
            else {
                trayIconName = "OpManagerTrayIcon.exe";
            }
        }
        else if (FrameworkUtil.isOPMPLUS) {
            if (FrameworkUtil.getProductContext() == 1) {
                trayIconName = "OpManagerPlusCentralTrayIcon.exe";
            }
            else if (FrameworkUtil.getProductContext() == 2) {
                String probeName = OpmPostInvocationUtil.getProbeName();
                if (new File(FileConstants.BIN_DIR + "OpManagerPlusProbeTrayIcon-" + probeName + ".exe").exists()) {
                    trayIconName = "OpManagerPlusProbeTrayIcon-" + probeName + ".exe";
                    System.setProperty("opmPlusCustomProbeTrayIconName", trayIconName);
                }
                else {
                    trayIconName = "OpManagerPlusProbeTrayIcon.exe";
                }
            }
            else {
                trayIconName = "OpManagerTrayIcon.exe";
            }
        }
        else if (FrameworkUtil.isRMM && FrameworkUtil.getProductContext() == 1) {
            String probeName = OpmPostInvocationUtil.getProbeName();
            if (new File(FileConstants.BIN_DIR + "OpManagerProbeTrayIcon-" + probeName + ".exe").exists()) {
                trayIconName = "OpManagerProbeTrayIcon-" + probeName + ".exe";
                System.setProperty("opmCustomProbeTrayIconName", trayIconName);
            }
            else {
                trayIconName = "OpManagerProbeTrayIcon.exe";
            }
        }
        else if (FrameworkUtil.isFWA || FrameworkUtil.isFWADistributed) {
            trayIconName = "FirewallAnalyzerTrayIcon.exe";
        }
        else if (FrameworkUtil.isNCM) {
            if (FrameworkUtil.getProductContext() == 1) {
                trayIconName = "NCMCentralTrayIcon.exe";
            }
            else if (FrameworkUtil.getProductContext() == 2) {
                trayIconName = "NCMProbeTrayIcon.exe";
            }
            else {
                trayIconName = "NetworkConfigurationManagerTrayIcon.exe";
            }
        }
        else if (FrameworkUtil.isNetFlow) {
            trayIconName = "NetFlowAnalyzerTrayIcon.exe";
        }
        else if (FrameworkUtil.isOpUtils) {
            trayIconName = "OpUtilsTrayIcon.exe";
        }
        LOGGER.log(Level.INFO, "setTrayIconSysProp() :: trayIconName :: " + trayIconName);
        if (trayIconName != null) {
            System.setProperty("trayIconName", trayIconName);
        }
    }

    private boolean isValidLicense() throws Exception {

        // The Wield validation runs only when the license file exists under the home lib folder.
        // Without the file, this step is skipped and the remaining checks still run.
        final File licenseFile = new File(preCheckHandler.getHomeDir() + File.separator + "lib" + File.separator + "AdventNetLicense.xml");
        if (licenseFile.exists()) {
            final Wield wd = Wield.getInstance();
            System.setProperty("IsWeb", "true");
            wd.setLocale(NmsUtil.language, NmsUtil.country);
            wd.setBundleName("LicenseManager.properties");
            wd.setSearchPath(System.getProperty("server.home") + "/conf");
            wd.validateInvoke("License Agreement", preCheckHandler.getHomeDir(), true, "lib", false);
            // isBare returning false after validateInvoke is treated as an invalid license, giving
            // error 1501.
            if (!wd.isBare()) {
                preCheckErrorObject = preCheckErrorHandler.getError("1501")
                    .setSolutionParams(preCheckHandler.getHomeDir());
                return false;
            }
        }

        final LicenseUtil licUtil = LicenseUtil.getInstance();
        // proType is written here and read back on the next line, so edition is the LicenseUtil
        // license type string.
        setLicenseSysProps(licUtil);

        final String edition = System.getProperty("proType");

        String country = System.getProperty("LOCALE_COUNTRY");

        // LOCALE_COUNTRY comes from setLocaleParameters. A country of jp in any case, such as JP
        // from serverparameters.conf, skips the context and maintenance checks, but the edition
        // list below still applies.
        if ("jp".equalsIgnoreCase(country)) {
            LOGGER.log(Level.INFO, "Skipping license check because of LOCALE_COUNTRY :: jp");
        }
        else {
            int productContext = FrameworkUtil.getProductContext();
            // These editions, matched without case, pass only in product contexts 1, 2, 5 or 6.
            // For example, Enterprise in context 3 fails with 1505 naming the edition.
            if ("Enterprise".equalsIgnoreCase(edition) || "OPMPLUSEnterprise".equalsIgnoreCase(edition) || "NCMEE".equalsIgnoreCase(edition)
                || "OPMMSP".equalsIgnoreCase(edition)) {
                if ((productContext == 1) || (productContext == 2) || (productContext == 5) || (productContext == 6)) {
                    // valid license

                }
                else {
                    preCheckErrorObject = preCheckErrorHandler.getError("1505")
                        .setErrorParams(edition)
                        .setSolutionParams(preCheckHandler.getHomeDir());
                    return false;
                }
            }

            final String remDays = licUtil.getAmsRemainingdays();
            LOGGER.log(Level.INFO, "Number of AMS remaining day ::::{0}", remDays);
            // Any value other than false must be a whole number: 30 passes, 0 or -5 gives 1502,
            // and non-numeric text makes parseLong throw out of invoke.
            if (!remDays.equals("false")) {
                final long days = Long.parseLong(remDays);
                if (days <= 0) {
                    preCheckErrorObject = preCheckErrorHandler.getError("1502")
                        .setSolutionParams(preCheckHandler.getHomeDir());
                    return false;
                }
            }
            else {
                // With no remaining-days count, only evaluation users or a license type equal to
                // the localized webclient.lic.free string pass; all others get 1503.
                if (!LicenseUtil.isEvaluationUser() && !LicenseUtil.getLicenseType().equals(NmsUtil.GetString("webclient.lic.free"))) {
                    preCheckErrorObject = preCheckErrorHandler.getError("1503")
                        .setSolutionParams(preCheckHandler.getHomeDir());
                    return false;
                }
            }
        }

        // Unlike the earlier check, this match is case-sensitive, so an edition of enterprise can
        // pass the context check above but fail here with 1504.
        if (edition.equals("FIREWALL") || edition.equals("NFADE") || edition.equals("NETFLOW") || edition.equals("NCM") || edition.equals("NCMEE")
            || edition.equals("Essential") || edition.equals("Professional") || edition.equals("Enterprise") || edition.equals("OPUTILS")
            || edition.equals("FWADE") || edition.equals("OPMPLUS") || edition.equals("Standard") || edition.equals("FWASTD") || edition.equals("Lite")
            || edition.equals("OPMMSP") || edition.equals("RMM") || edition.equals("NFASTD") || edition.equals("OPMPLUSEnterprise")) {
            return true;
        }

        preCheckErrorObject = preCheckErrorHandler.getError("1504")
            .setErrorParams(LicenseUtil.getLicenseTypeDisplayString(edition))
            .setSolutionParams(preCheckHandler.getHomeDir());
        // The same display name and home directory also fill the health-check form of the error.
        preCheckErrorObject = preCheckErrorObject.setHealthCheckErrorParams(LicenseUtil.getLicenseTypeDisplayString(edition))
            .setHealthCheckSolutionParams(preCheckHandler.getHomeDir());

        return false;
    }


    private void setLicenseSysProps(LicenseUtil licUtil) {
        // isSubscriptionUser is stored as the text true or false.
        System.setProperty("proType", licUtil.getLicenseTypeString());
        System.setProperty("isSubscriptionUser", (LicenseUtil.isSubscriptionUser() ? "true" : "false"));

    }

    private void setLocaleParameters() {

        // Defaults come from the JVM locale, and the LANGUAGE and COUNTRY entries of
        // serverparameters.conf override them when present.
        final String serverParamsFilePath = preCheckHandler.getHomeDir() + File.separator + "conf" + File.separator + "OpManager" + File.separator + "serverparameters.conf";
        final File serverParamsFile = new File(serverParamsFilePath);
        String language = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();

        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(serverParamsFile)));
            String line = null;
            while ((line = reader.readLine()) != null) {

                if (line.startsWith("#") || line.trim().equals("")) {
                    continue;
                }
                // The key ends at the first space, or at the first tab when the line has no space,
                // and lines with neither are skipped. For the line COUNTRY  JP, the key is COUNTRY
                // and the trimmed value is JP.
                int space = line.indexOf(" ");
                if (space == -1) {
                    space = line.indexOf("\t");
                }

                if (space == -1) {
                    continue;
                }
                final String parameter = line.substring(0, space);
                final String value = line.substring(space).trim();

                // Empty values and NULL in any case keep the current value. Keys match without
                // case, and a later line overrides an earlier one.
                if (value != null && !value.equalsIgnoreCase("") && !value.equalsIgnoreCase("NULL")) {
                    if (parameter.equalsIgnoreCase("LANGUAGE")) {
                        language = value;
                    }
                    else if (parameter.equalsIgnoreCase("COUNTRY")) {
                        country = value;
                    }
                }
            }

        }
        catch (IOException e) {
            LOGGER.log(Level.SEVERE, "LicenseChecks.setLocaleParameters() :: Exception occured. ", e);
        }
        finally {
            if (reader != null) {
                try {
                    reader.close();
                }
                catch (IOException e) {
                    LOGGER.log(Level.SEVERE, "LicenseChecks.setLocaleParameters() :: stream close error occured. ", e);
                }
            }
        }

        LOGGER.log(Level.INFO, "Setting the Locale Parameters - Language : " + language + " \t Country : " + country);
        System.setProperty("LOCALE_LANGUAGE", language);
        System.setProperty("LOCALE_COUNTRY", country);
        // LOCALE joins the two with an underscore, so en and US give en_US.
        System.setProperty("LOCALE", language + "_" + country);
    }
}
