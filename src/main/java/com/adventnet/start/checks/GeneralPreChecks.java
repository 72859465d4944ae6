/*
 * Runs four ordered startup checks and turns the first failure into a numeric code, which
 * setValues later maps to a localized error message and, for some codes, solution text. invoke
 * checks bundled-database compatibility on Windows, then the encryption agent, then the
 * restoration status property, then a restore-failed marker file. Each failing check sets its code
 * and status 1, and the else-if chain stops at the first failure. setValues reads the errorCode
 * that invoke left, so invoke must run first. If every check passes, the code stays 0 and no
 * message is set.
 */
package com.adventnet.start.checks;

import com.adventnet.me.opmanager.dbmanager.ITOMPostgresDBAdapter;
import com.adventnet.nms.util.FileConstants;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureUtils;
import com.adventnet.persistence.ConfigurationParser;
import com.zoho.ear.encryptagent.EncryptAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

public class GeneralPreChecks extends StartupChecks {
    private static final Logger LOGGER = Logger.getLogger("STARTUPLOG");
    /**
     * Zero means no check failed; invoke sets 6, 2, 3 or 5, and setValues switches on that value.
     */
    private int errorCode = 0;

    @Override
    public void invoke() {
    	// The order of the chain sets precedence: for example, if both the encryption test and the
    	// restore marker fail, only code 2 is recorded.
    	if(isBundledPGCompatible() == false) {
    		errorCode = 6;
    		setStatus(1);
		} else if (isEAREncryptionOccurs() == false) {
            errorCode = 2;
            setStatus(1);
        } else if (isRestorationFailedSetup()) {
            errorCode = 3;
            setStatus(1);
        } else if (isRestoreFailed()) {
            errorCode = 5;
            setStatus(1);
        }
    }
    private boolean isBundledPGCompatible() {
    	// Only Windows installs run the version probe; any other OS name is treated as compatible
    	// at once.
    	boolean isWindows = System.getProperty("os.name").trim().toLowerCase(Locale.ENGLISH).indexOf("windows") >= 0;
		if(!isWindows) {
			LOGGER.log(Level.INFO, "GeneralPreChecks.isBundledPGCompatible() :: Returning without Universal CRT validation as this is a Linux installation.");
			return true;
		}
    	Process process = null;
    	BufferedReader reader = null;
    	boolean isBundledPGCompatible = false;
    	try {
    		// The persistence configuration decides whether the bundled database applies; a
    		// missing DBName makes equalsIgnoreCase throw, and the catch turns that into false.
    		Path confFilePath = Paths.get(PureUtils.rootDir, "conf", "Persistence", "persistence-configurations.xml");
    		ConfigurationParser cp = new ConfigurationParser(confFilePath.toString());
    		String dbName = cp.getConfigurationValue("DBName");
    		boolean startDBServer = Boolean.parseBoolean(cp.getConfigurationValue("StartDBServer"));
    		LOGGER.log(Level.INFO, "GeneralPreChecks.isBundledPGCompatible() :: dbName :: {0}, startDBServer :: {1}", new Object [] {dbName,startDBServer});
    		// Only a bundled postgres that this server starts itself is probed; any other database
    		// setup returns true without running a command.
    		if(dbName.equalsIgnoreCase("postgres") && startDBServer) {
    			List<String> cmdList = new ArrayList <String> ();
    			// Runs postgres.exe -V through the Windows command shell, with stderr merged into
    			// stdout so that error text is read and logged by the same loop.
    			cmdList.add(FileConstants.WIN_SYS_ROOT + "CMD");
    			cmdList.add("/C");
    			cmdList.add(PureUtils.rootDir + "pgsql"+ File.separator +"bin"+File.separator+"postgres.exe");
    			cmdList.add("-V");
    			ProcessBuilder processBuilder = new ProcessBuilder(cmdList);
    			processBuilder.redirectErrorStream(true);
    			process = processBuilder.start();
    			reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
    			String version = "";
			    // Each output line is logged. The first line that equals the expected version
			    // after trimming sets the flag and stops reading; otherwise the flag stays false.
			    while ((version = reader.readLine()) != null) {
			    	LOGGER.log(Level.INFO, "GeneralPreChecks.isBundledPGCompatible() :: output - {0}", version);
		    		// For a 30-character line containing postgres, characters 22 to 29 remain and
		    		// are compared. A matching line shorter than 22 characters throws, and the
		    		// catch leaves the result false.
		    		if(version.contains("postgres")) {
		        			// Strip the leading 22 characters of the version output to keep only the version number
		        			version = version.substring(22);
		        	}	
			    	if(version.equals(ITOMPostgresDBAdapter.getExpectedPGVersion())) {
			    		isBundledPGCompatible = true;
			    		break;
			    	}
			    }
			    // Waits for the process to exit so its exit value can be logged; this also runs
			    // after an early break from the loop.
			    process.waitFor();
			    LOGGER.log(Level.INFO, "GeneralPreChecks.isBundledPGCompatible() :: exit value {0}", process.exitValue());
    		} else {
    			LOGGER.log(Level.INFO, "GeneralPreChecks.isBundledPGCompatible() :: Returning without Universal CRT validation as the current server is not bundled postgres.");
    			return true;
    		}	
		} catch (Exception e) {
			// Any exception, including a failed launch, leaves the flag false, so the setup is
			// reported as incompatible with code 6.
			LOGGER.log(Level.SEVERE, "GeneralPreChecks.isBundledPGCompatible() :: Exception while verifying the compatability of bunlded Postgres - ", e );
		}finally {
			// Reader and process are released in separate try blocks, so a failure closing the
			// reader still lets the process be destroyed.
			try {
                if(reader != null) {
                	reader.close();
                }
			}catch(Exception ex) {
				LOGGER.log(Level.SEVERE, "GeneralPreChecks.isBundledPGCompatible() :: Exception while closing resource - ", ex );
			}
			try {
				if(process != null) {
					process.destroy();
                }
			}catch(Exception ex) {
				LOGGER.log(Level.SEVERE, "DBConfiguration.isBundledPGCompatible() :: Exception while destroying process - ", ex );
			}
		}	
    	LOGGER.log(Level.INFO, "GeneralPreChecks.isBundledPGCompatible() :: isBundledPGCompatible - {0}",isBundledPGCompatible);
    	return isBundledPGCompatible;
    }
    /**
     * Tests the encryption agent by passing the Base64 form of a fixed text and the text itself to
     * encrypt. A null result or any exception counts as failure and gives code 2.
     */
    private boolean isEAREncryptionOccurs() {
        try {
            LOGGER.log(Level.INFO, "GeneralPreChecks.isEAREncryptionOccurs() :: Going to check whether encryption happens");
            String randomText = "DF92F771B291221BC2C52EEB32D245DB";
            String encryptedText = EncryptAgent.getInstance().encrypt(new String(Base64.getEncoder().encode(randomText.getBytes())), randomText);
            if (encryptedText == null) {
                LOGGER.log(Level.INFO, "GeneralPreChecks.isEAREncryptionOccurs() :: Unable to check whether encryption happens");
                return false;
            }
        } catch (Exception e) {
            LOGGER.log(Level.INFO, "GeneralPreChecks.isEAREncryptionOccurs() :: Exception occured while trying to perform encryption");
            e.printStackTrace();
            return false;
        }
        LOGGER.log(Level.INFO, "GeneralPreChecks.isEAREncryptionOccurs() :: Ecnryption done successfully");
        return true;
    }

    /**
     * A restorefailed.txt file in the Patch folder under the root directory marks a failed restore
     * (code 5); the file's contents are never read.
     */
    private boolean isRestoreFailed() {
        final File restoreFile = new File(PureUtils.rootDir + File.separator + "Patch" + File.separator + "restorefailed.txt");
        if (restoreFile.exists()) {
            return true;
        }
        return false;
    }

    /**
     * Any non-null RESTORATION_STATUS startup property counts as a failed restoration, whatever
     * its value, while a lookup exception counts as no failure. startupHandlerUtil is inherited,
     * since this class does not declare it.
     */
    private boolean isRestorationFailedSetup() {
        try {
            final String restoreStatus = startupHandlerUtil.getStartupPropValue("RESTORATION_STATUS");
            if (restoreStatus == null) {
                return false;
            }
            LOGGER.log(Level.INFO, "GeneralPreChecks.isRestorationFailedSetup() :: Last backup restoration has been failed in this setup");
            return true;
        } catch (Exception e) {
            LOGGER.log(Level.INFO, "GeneralPreChecks.isRestorationFailedSetup() :: Exception occured while trying to fetch restorationStatus");
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void setValues() {
        // The parent sets its values first; the message chosen by errorCode is then applied on
        // top.
        super.setValues();
        LOGGER.log(Level.INFO, "GeneralPreChecks.setValues() :: errorCode :: " + errorCode);
        // Codes without a case, including 0, leave the message and solution unchanged.
        switch (errorCode) {
            case 2:
                setErrorMessage(NmsUtil.GetString("UnableToStartMessage_jre_version_mismatch"));
                break;

            case 3:
                // The product display name fills the {0} placeholder of both localized strings.
                setErrorMessage(MessageFormat.format(NmsUtil.GetString("UnableToStartMessage_restoration_failed_setup"), getProductDisplayName()));
                setSolutionDetails(MessageFormat.format(NmsUtil.GetString("SolutionDetails_restoration_failed_setup"), getProductDisplayName()));
                break;

            case 5:
                setErrorMessage(NmsUtil.GetString("UnableToStartMessage_restore_upgrade_failed"));
                break;
                
            case 6:
                setErrorMessage(NmsUtil.GetString("UnableToStartMessage_bundledPGIncompatible"));
                setSolutionDetails(NmsUtil.GetString("SolutionDetails_bundledPGIncompatible"));
                break;
        }
    }

}
