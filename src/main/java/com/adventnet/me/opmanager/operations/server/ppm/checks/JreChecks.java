/*
 * Checks that the running JRE can support the upgrade, using three independent checks in invoke.
 * The first compares the Java version with a minimum that depends on the build. The second needs
 * unlimited AES key length and a working EncryptAgent encryption. The third is the
 * disabled-algorithms check from ExePpmCommonUtil. The private checks store a 1301 error in
 * preCheckErrorObject before returning false, and invoke passes that field to setExitInfo, so each
 * check must run before the call that reads it.
 */
package com.adventnet.me.opmanager.operations.server.ppm.checks;

import com.adventnet.me.opmanager.server.util.ExePpmCommonUtil;
import com.zoho.ear.encryptagent.EncryptAgent;

import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.Cipher;

public class JreChecks extends PPMPreChecks {

    private static final Logger LOGGER = Logger.getLogger(JreChecks.class.getName());
    /**
     * Written by whichever check failed last and stays null until a check fails.
     */
    private PreCheckErrorObject preCheckErrorObject = null;

    @Override
    protected void preInvoke() {

    }

    @Override
    protected String getProgressMsg() {
        return "Checking JRE compatibility";
    }

    @Override
    protected void invoke() throws Exception {
        // Each check is tested on its own, so if setExitInfo returns, a version failure does not
        // skip the later checks and they may report again.
        if (!isCompatibleJREVersion()) {
            setExitInfo(preCheckErrorObject, true);
        }

        if (!jceStrengthCheck()) {
            setExitInfo(preCheckErrorObject, true);
        }

        if (ExePpmCommonUtil.getInstance().checkJREDisabledAlgorithms()) {
            preCheckErrorObject = preCheckErrorHandler.getError("1302")
                .setSolutionParams(preCheckHandler.getHomeDir());
            setExitInfo(preCheckErrorObject, true);
        }
    }

    @Override
    public void preExit() {

    }

    private boolean jceStrengthCheck() {
        int jceStrength = 0;
        try {
            // Integer.MAX_VALUE here means the JCE policy sets no limit on AES key length. Any
            // finite value, or 0 when AES is unavailable, leads to the 1301 error.
            jceStrength = Cipher.getMaxAllowedKeyLength("AES");
        }
        catch (NoSuchAlgorithmException e) {
            LOGGER.log(Level.INFO, "JreChecks.jceStrengthheck() :: Exception occured while fetching AES algorithm : ", e);
        }
        // Digits 4 to 9 are masked in the log, so a limit of 128 is written as 12* and
        // Integer.MAX_VALUE as 21****3***.
        LOGGER.log(Level.INFO, "JreChecks.jceStrengthheck() :: jce strength {0}",
            String.valueOf(jceStrength).replaceAll("[4-9]", "*"));
        // Passing needs both an unlimited policy and a successful test encryption. Either failure
        // falls through to the same 1301 error with an empty error parameter.
        if (jceStrength == Integer.MAX_VALUE) {
            if (isEAREncryptionOccurs()) {
                return true;
            }
        }
        preCheckErrorObject = preCheckErrorHandler.getError("1301")
            .setErrorParams("")
            .setSolutionParams(preCheckHandler.getHomeDir());
        return false;
    }

    private boolean isEAREncryptionOccurs() {
        try {
            LOGGER.log(Level.INFO, "JreChecks.isEAREncryptionOccurs() :: Going to check whether encryption happens");

            // Sample input for a test encryption. Only whether EncryptAgent returns a non-null
            // result matters, and the output is discarded.
            String randomText = "DF92F771B291221BC2C52EEB32D245DB";

            String encryptedText = EncryptAgent.getInstance()
                .encrypt(new String(Base64.getEncoder().encode(randomText.getBytes())), randomText);

            if (encryptedText == null) {
                LOGGER.log(Level.INFO, "JreChecks.isEAREncryptionOccurs() :: Unable to encrypt");
                return false;
            }

        }
        catch (final Exception e) {
            LOGGER.log(Level.SEVERE, "JreChecks.isEAREncryptionOccurs() :: Exception occured while trying to perform encryption", e);
            return false;
        }
        LOGGER.log(Level.INFO, "JreChecks.isEAREncryptionOccurs() :: Encryption done successfully");
        return true;
    }

    private boolean isCompatibleJREVersion() {
        LOGGER.log(Level.INFO, "JreChecks.isCompatibleJREVersion() :: Going to check the JRE version before upgrade");
        final String existingVersion = System.getProperty("java.version");

        // Builds below 128510 need Java 8 update 181 or later; all other builds need 11.0.24 or
        // later.
        String expectedVersion = "11.0.24";

        if (preCheckHandler.getCurrentBuildNumber() < 128510) {
            expectedVersion = "1.8.0_181";
        }

        LOGGER.log(Level.INFO, "JreChecks.isCompatibleJREVersion() :: Expected JRE version -> {0}", expectedVersion);
        LOGGER.log(Level.INFO, "JreChecks.isCompatibleJREVersion() :: Existing JRE version -> {0}", existingVersion);
        
        // An exact string match passes without parsing. Otherwise, 11.0.20 against 11.0.24 has an
        // equal major of 11 and a minor of 20 below 24, so it fails with error parameter " [11]".
        // 17.0.2 passes because major 17 exceeds 11.
        if (!existingVersion.equals(expectedVersion)) {
            int existingMajorVersion = getMajorVersion(existingVersion);  // e.g., 6 or 7 or 8 or 11
            int existingMinorVersion = getMinorVersion(existingVersion);  // e.g., 37 or 11 or 5
            int expectedMajorVersion = getMajorVersion(expectedVersion);
            int expectedMinorVersion = getMinorVersion(expectedVersion);

            if (existingMajorVersion < expectedMajorVersion || (existingMajorVersion == expectedMajorVersion
                && existingMinorVersion < expectedMinorVersion)) {
                preCheckErrorObject = preCheckErrorHandler.getError("1301")
                    .setErrorParams(" [" + String.valueOf(existingMajorVersion) + "]")
                    .setSolutionParams(preCheckHandler.getHomeDir());
                LOGGER.log(Level.INFO, "JreChecks.isCompatibleJREVersion() :: JRE Version mismatch :: Existing JRE version {0} | Expected JRE version {1}", new Object[]{existingVersion, expectedVersion});
                return false;
            }
        }
        LOGGER.log(Level.INFO, "JreChecks.isCompatibleJREVersion() :: JRE Version match :: Existing JRE version {0} | Expected JRE version {1}", new Object[]{existingVersion, expectedVersion});
        return true;
    }

    private int getMajorVersion(String javaVersion) {
        /*
         * Example :
         * 1.8.0_181
         * -------> split[0] : 1, split[1] : 8, split[2] : 0_181
         *
         * 11.0.24
         * -------> split[0] : 11, split[1] : 0, split[2] : 24
         */
        String[] split = javaVersion.split("\\.");
        
        // For a "1.x" version string the major number is the second part; 1.8.0_181 gives 8. Strings
        // starting with 11 or more use the first part, so 17.0.2 is read as major 17.
        int index = isJREVersionFromEleven(javaVersion) ? 0 : 1;

        return Integer.parseInt(split[index]);
    }

    private int getMinorVersion(String javaVersion) {
        String[] split = javaVersion.split("\\.");
        // A version with fewer than three dot-separated parts, such as "21", has minor number 0.
        String minorVersion = split.length > 2 ? split[2] : "0";

        // Only the text after an underscore is kept, so 0_181 gives 181 while 24 is parsed as is.
        // A non-numeric part throws NumberFormatException.
        return Integer.parseInt(minorVersion.indexOf("_") > 0 ? minorVersion.split("_")[1] : minorVersion);
    }

    private boolean isJREVersionFromEleven(String javaVersion) {
        if (javaVersion != null && !javaVersion.trim().isEmpty()) {
            String[] split = javaVersion.split("\\.");
            // Only the first dot-separated part decides, so 1.8.0_181 gives 1 and returns false,
            // while 11.0.24 returns true.
            return Integer.parseInt(split[0]) >= 11;
        }

        return false;
    }
}
