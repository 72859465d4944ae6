/*
 * Runs the pre-upgrade validation phases for a PPM upgrade through one shared singleton, and
 * decides what happens when a check blocks the upgrade. Each public phase method builds a list of
 * PPMPreChecks, and doChecks runs them in list order, calling preInvoke and then invoke on each
 * while it reports progress and audits start and end times. The phases use rising progress caps of
 * 20, 30, 60 and 90 percent, and percentageCounter carries progress from one phase into the next.
 * Database state is shared through the dbInitialized and skipOpmPreProcessor system properties,
 * which startDB sets and stopDB clears. When a blocking failure reaches showErrAndExit, it records
 * the block, restarts the tray icon if needed, stops the database and ends the process.
 */
package com.adventnet.me.opmanager.operations.server.ppm.checks;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.itom.framework.FrameworkUtil;
import com.adventnet.me.opmanager.operations.util.OpmPostInvocationUtil;
import com.adventnet.me.opmanager.operations.util.PostInvocationUtil;
import com.adventnet.me.opmanager.server.util.ExePpmCommonUtil;
import com.adventnet.nms.util.FileConstants;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.opm.util.DBParamsParser;
import com.adventnet.persistence.ConfigurationParser;
import com.adventnet.persistence.PersistenceInitializer;
import com.adventnet.persistence.UpdateManagerUtil;
import com.adventnet.tools.update.installer.ConsoleOut;
import com.calvodex.itom.healthchecker.standalone.SHCConstants;
import com.calvodex.itom.healthchecker.standalone.UpgradeSHCCommonUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Scanner;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;

/**
 * Cached values such as the home directory, patch directory, build number and DB properties are
 * filled on first use and kept for the life of the singleton, so later changes to the underlying
 * system properties or files are not seen.
 */
public class  PPMPreCheckHandler {

	/**
	 * Singleton slot filled by the first getInstance call; once it is non-null, getInstance
	 * returns whatever it holds.
	 */
	public static PPMPreCheckHandler ppmCheckHandler = null;

	private static final Logger LOGGER = Logger.getLogger(PPMPreCheckHandler.class.getName());
	private Properties patchProps = null;
	private String patchDir = null;
	private boolean isWindows = false;
	/**
	 * -1 means the build number has not been read yet; getCurrentBuildNumber replaces it from
	 * About.properties on first use.
	 */
	private int currentBuildNumber = -1;
	/**
	 * Cumulative progress across every doChecks call on this instance; each phase moves it from
	 * its current value up to that phase's maxPercent, so it is not reset between phases.
	 */
	private double percentageCounter = 0;
	private String homeDir = null;
        /**
         * Read once from the isSmartUpgrade environment variable; only the exact string "true"
         * switches showProgress to plain console lines.
         */
        private String isSmartUpgrade=null;
	private String databaseName = null;
	private DBParamsParser dbParams = null;
	/**
	 * Loaded once by getDbProps; isPgsql recomputes its flag only while this is still null.
	 */
	private Properties dbProps = null;
	private boolean isPgsql = false;

	protected static final String DEFAULT_PROGRESS_MSG = "Validating PPM compatibility. This may take some time.";
	protected static final String DEFAULT_STATUS_MSG = "Validating requirements";

	/**
	 * Synchronized so two threads calling at once cannot each build an instance; the constructor
	 * reads the OS name and environment only on that first call.
	 */
	public static synchronized PPMPreCheckHandler getInstance() {
		if (ppmCheckHandler == null) {
			ppmCheckHandler = new PPMPreCheckHandler();
		}
		return ppmCheckHandler;
	}

	protected PPMPreCheckHandler() {
		// Any os.name containing "windows" in any letter case counts as Windows, for example
		// "Windows 10".
		setWindows((System.getProperty("os.name").trim().toLowerCase(Locale.ENGLISH).indexOf("windows") >= 0));
            isSmartUpgrade=System.getenv("isSmartUpgrade");    
	}

	/**
	 * First and lightest phase, with a progress cap of 20 percent; because percentageCounter
	 * starts at 0, a single BuildNumberChecks takes the remark percentage from 0 straight to 20.
	 */
	public void doBuildNumberCheck() throws Exception {
		LOGGER.log(Level.INFO, "Entering PPMPreCheckHandler.doBuildNumberCheck");
		final int maxPercent = 20;
		showProgress(DEFAULT_PROGRESS_MSG, null, maxPercent);
		List<PPMPreChecks> ppmChecks = new ArrayList<>();
		// BuildNumber related checks
		ppmChecks.add(new BuildNumberChecks());

		// Execute pre checks
		doChecks(ppmChecks, maxPercent);

	}

	/**
	 * Runs the environment-level checks with a progress cap of 30; the checks run in the order
	 * they are added, and an exception from any one stops the rest.
	 */
	public void doInitialChecks() throws Exception {
		LOGGER.log(
				Level.INFO,
				"PPMPreCheckHandler.doInitialChecks() ::  Going to do PPM Pre initial Checks");
		// Published as a system property before any check runs; getPatchDir needs patch properties
		// here unless this is a server health check, otherwise it fails with a
		// NullPointerException.
		System.setProperty("ppmPatchDir",getPatchDir());
		LOGGER.log(Level.INFO, "Entering PPMPreCheckHandler.doInitialChecks");
		final int maxPercent = 30;
		showProgress(DEFAULT_PROGRESS_MSG, null, maxPercent);
		List<PPMPreChecks> ppmChecks = new ArrayList<>();
		// System Related checks
		ppmChecks.add(new SystemChecks());
		// JRE related checks
		ppmChecks.add(new JreChecks());
		// Patch related checks
		ppmChecks.add(new PatchChecks());
		// License Related checks
		ppmChecks.add(new LicenseChecks());
		// QPM related checks
		ppmChecks.add(new QPMChecks());
		// Tray icon related checks
		ppmChecks.add(new TrayIconChecks());
		
		// Execute pre checks
		doChecks(ppmChecks, maxPercent);

		LOGGER.log(
				Level.INFO,
				"PPMPreCheckHandler.doInitialChecks() ::  Completed PPM Pre initial Checks");
	}

	/**
	 * Runs DB checks that need only configuration files, not a started database, with a progress
	 * cap of 60.
	 */
	public void doPreMickeyInitDBChecks() throws Exception {
		LOGGER.log(
				Level.INFO,
				"PPMPreCheckHandler.doPreMickeyInitDBChecks() ::  Going to do PPM [Pre mickey intialization] DB related Pre initial Checks");
		final int maxPercent = 60;
		showProgress(DEFAULT_PROGRESS_MSG, null, maxPercent);

		// Persistence configuration and DB parameters are loaded before the check list is built,
		// so each DB check sees them from its first call.
		PersistenceInitializer.loadPersistenceConfigurations();
		PersistenceInitializer.loadDBParams();

		List<PPMPreChecks> ppmDbChecks = new ArrayList<>();
		
		// DB related checks
		ppmDbChecks.add(new PgsqlConnectionChecks());
		ppmDbChecks.add(new MssqlDBChecks());
		ppmDbChecks.add(new PGMigrationChecks());

		// Execute pre db checks
		doChecks(ppmDbChecks, maxPercent);
		LOGGER.log(
				Level.INFO,
				"PPMPreCheckHandler.doPreMickeyInitDBChecks() ::  Completed [Pre mickey intialization] DB related Pre initial Checks");

	}

	/**
	 * Last phase, with a progress cap of 90; it starts the database through initMickey so its
	 * checks can query it.
	 */
	public void doPostMickeyInitDBChecks() throws Exception {
		LOGGER.log(
				Level.INFO,
				"PPMPreCheckHandler.doPostMickeyInitDBChecks() ::  Going to do PPM [Post mickey intialization] DB related checks");
		final int maxPercent = 90;
		showProgress(DEFAULT_PROGRESS_MSG, null, maxPercent);
		
		// If startup fails outside a server health check, initMickey shows error 1002 and
		// rethrows, so no check in this phase runs.
		initMickey();

		List<PPMPreChecks> ppmDbChecks = new ArrayList<>();
		// DB related checks
		ppmDbChecks.add(new CommonDBChecks());
		ppmDbChecks.add(new MickeyPgsqlDbChecks());
		ppmDbChecks.add(new MickeyMssqlDbChecks());
		ppmDbChecks.add(new FOSChecks());
		ppmDbChecks.add(new HAChecks());
		// Execute pre db checks
		doChecks(ppmDbChecks, maxPercent);

		// Reached only when every check returned without an exception; updateServerStatus skips
		// the write during a server health check or when the database was not started.
		updateServerStatus(3);

		LOGGER.log(
				Level.INFO,
				"PPMPreCheckHandler.doPostMickeyInitDBChecks() ::  Completed [Post mickey intialization] DB related checks");
	}

	/**
	 * Runs each check in list order and reports two percentages: a per-list counter for
	 * showProgress and the cumulative percentageCounter for the health checker remarks. An empty
	 * list throws ArithmeticException from the integer division below. Any exception from
	 * preInvoke or invoke leaves the loop at once, so later checks neither run nor get audited.
	 */
	protected boolean doChecks(final List<PPMPreChecks> checks,
			final int maxPercent) throws Exception {
		LOGGER.log(Level.INFO, "  PPMPreCheckHandler.doChecks() ");
		// Integer division, so six checks give 100 / 6 = 16 and showProgress receives 16, 32, 48,
		// 64, 80 and 96 rather than ending at 100.
		int percentage = 100 / checks.size();
		int counter = 1;

		// Splits the distance to this phase's cap evenly; after doBuildNumberCheck has left the
		// counter at 20, doInitialChecks with six checks gives (30 - 20) / 6 ≈ 1.67, ending at 30.
		// If the counter is already above the cap, the increment is negative and the reported
		// remark falls.
		double increment = (maxPercent - percentageCounter) / checks.size();
		for (final PPMPreChecks check : checks) {
			String progressMessage;
			percentageCounter += increment;
			progressMessage = check.getProgressMsg() == null ? DEFAULT_STATUS_MSG
					: check.getProgressMsg();
			// The remark joins the status text and the truncated cumulative percentage with
			// "::::", for example "Validating requirements::::21".
			UpgradeSHCCommonUtil.getInstance().updateRemarks(
					progressMessage + "::::" + (int) percentageCounter);
			showProgress(DEFAULT_PROGRESS_MSG, progressMessage, counter
					* percentage);
			UpgradeSHCCommonUtil
					.getInstance()
					.auditSHCLog(
							check.getClass().getSimpleName() + " Started",
							new Timestamp(System.currentTimeMillis()),
							2);
			// Execute pre check
			check.preInvoke();
			check.invoke();
			UpgradeSHCCommonUtil.getInstance().auditSHCLog(
					check.getClass().getSimpleName() + " Ended",
					new Timestamp(System.currentTimeMillis()),
					2);
			counter++;
		}
		return false;
	}

	/**
	 * Always shows the check's error, but ends the process only when the check asks for it;
	 * otherwise it returns and the caller carries on.
	 */
	protected void showErrAndExit(final PPMPreChecks check) throws Exception {
		LOGGER.log(		Level.INFO,"[" + check.getClass().getSimpleName() + "]  PPM Pre check result : is exit PPM ? "	+ check.isExitPPM());
		showErrMsg(check.getErrorObject());

		// For this error code the progress file is kept, while every other code deletes it before
		// exit.
		String ppmInProgressErrorCode = "1201";								
		if (check.isExitPPM()) {
			// Steps run in a fixed order before exit: audit the failure, record the block file,
			// restart the tray icon, let the check clean up, then stop the database.
			UpgradeSHCCommonUtil.getInstance().auditUpgradePreCheckFailure(check.getErrorObject());
			checkAndWriteUpgradeBlockDetails(check.getErrorObject().getErrorMessage());
			checkAndStartTrayIcon();
			check.preExit();
			check.stopDB();
			if(!ppmInProgressErrorCode.equalsIgnoreCase(check.getErrorObject().getErrorCode())){
				ExePpmCommonUtil.getInstance().checkAndDeleteProgressFile();
			}
            // Pre-install files are reverted only when the installed build is below 128261; this
            // reads About.properties if the build number is not cached yet.
            if(getCurrentBuildNumber() < 128261){
                    ExePpmCommonUtil.getInstance().revertPreInstallFiles();
            }
			System.exit(-1);
		}
	}
	
	/**
	 * Sets default revert text first, so validation sees a filled revert message. A null,
	 * incomplete, or still-templated error object is replaced by generic error 1001 with the home
	 * directory as its solution parameters, so something is always shown.
	 */
	protected void showErrMsg(PreCheckErrorObject preCheckErrorObject)
	{
		LOGGER.log(Level.INFO,"Error Object :: {0}", preCheckErrorObject);
		setDefaultRevertMessage(preCheckErrorObject);
		if (isValidErrorObject(preCheckErrorObject)) {
			displayErrorObject(preCheckErrorObject);
		} else {
			preCheckErrorObject = PPMPreCheckErrorHandler.getInstance().getError("1001")
					.setSolutionParams(getHomeDir()).setHealthCheckSolutionParams(getHomeDir());
			displayErrorObject(preCheckErrorObject);
		}
	}

	/**
	 * Starts the database and, for PostgreSQL, records the server version in the basePGVersion
	 * system property. Failures outside a server health check are shown as error 1002 and
	 * rethrown; inside a health check, they are reported as a failure with isExit set to true and
	 * not rethrown, so the caller goes on.
	 */
	private void initMickey() throws Exception {
		Connection connection=null;
		try {
			startDB();
			if (isPgsql()) {
				String currentPGVersion = "";
				
				// With isStartDBServer unset or true, the version comes from the database home;
				// otherwise it comes from JDBC metadata over a fresh connection.
				if (Boolean.valueOf(System.getProperty("isStartDBServer", "true"))) {
					currentPGVersion = UpdateManagerUtil
						.getPostgresVersion(System.getProperty("db.home"));
						// A returned string shorter than 22 characters throws
						// StringIndexOutOfBoundsException here, which the outer catch turns into
						// error 1002.
						currentPGVersion = currentPGVersion.substring(22,currentPGVersion.length());
				}
                                else{
                                    // Failures in this branch are only printed, leaving the
                                    // version as an empty string, which is still stored in
                                    // basePGVersion.
                                    try{
                                    connection = RelationalAPI.getInstance()
                                            .getConnection();
                                    DatabaseMetaData dbm = connection.getMetaData();
                                    currentPGVersion = dbm.getDatabaseProductVersion();
                                    }catch(Exception ex){
                                        ex.printStackTrace();
                                    }
                                    finally{
                                        try{
                                            if (connection != null) {
                                                connection.close();
                                            }
                                           }catch(Exception exc){exc.printStackTrace();}
                                    }
                                }
				LOGGER.log(Level.INFO,"PPMPreCheckHandler.initMickey() ::  currentPGVersion :: "+ currentPGVersion);
				System.setProperty("basePGVersion", currentPGVersion);
			}

		} catch (final Exception e) {
			LOGGER.log(Level.SEVERE,"PPMPreCheckHandler.initMickey() - Error occured.", e);
			PreCheckErrorObject preCheckErrorObject = PPMPreCheckErrorHandler.getInstance().getError("1002")
					.setSolutionParams(getHomeDir());

			// Outside a health check the error is shown before the original exception is rethrown
			// to the phase method.
			if (!SHCConstants.IS_SERVER_HEALTH_CHECK) {
				showErrMsg(preCheckErrorObject);
				throw e;
			}
			else{
			   
				// Null fields are replaced with empty strings or empty arrays, so the health
				// checker never receives a null value.
				Properties properties = new Properties();
				properties.put("ErrorCode",	preCheckErrorObject.getErrorCode() == null ? "" : preCheckErrorObject.getErrorCode());
				properties.put("ErrorMessage", preCheckErrorObject.getErrorMessage() == null ? "" : preCheckErrorObject.getErrorMessage());
				properties.put("Solution", preCheckErrorObject.getSolution() == null ? "" : preCheckErrorObject.getSolution());
				properties.put("IsRevertNeeded",String.valueOf(preCheckErrorObject.isRevertNeeded()));
				properties.put("HealthCheckErrorMessageParams",preCheckErrorObject.getHealthCheckErrorMessageParams() == null ? new Object[0]	: preCheckErrorObject.getHealthCheckErrorMessageParams());
				properties.put("HealthcareErrorSolutionParams",preCheckErrorObject.getHealthCheckErrorSolutionParams() == null ? new Object[0]	: preCheckErrorObject.getHealthCheckErrorSolutionParams());
				properties.put("DefaultHealthCheckErrorMessage",preCheckErrorObject.getDefaultHealthCheckErrorMessage() == null ? ""	: preCheckErrorObject.getDefaultHealthCheckErrorMessage());
				properties.put("DefaultHealthCheckErrorSolution",preCheckErrorObject.getDefaultHealthCheckErrorSolution() == null ? ""	: preCheckErrorObject.getDefaultHealthCheckErrorSolution());
				properties.put("isExit", "true");
				UpgradeSHCCommonUtil.getInstance().setHealthCheckFailure(properties);
			}

		}
	}
	/**
	 * A missing file gives an empty Properties object; a read error is logged and returns whatever
	 * had been loaded before the failure, so callers must handle absent keys.
	 */
	protected Properties loadProperties(String fileName) {
		File propsFile = new File(fileName);
		Properties props = new Properties();
		if (propsFile.exists()) {
			FileInputStream fs = null;
			try {
				fs = new FileInputStream(propsFile);
				props.load(fs);
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE,
						"PPMPreCheckHandler.loadProperties() :: Error occured.",
						e);
			} finally {
				if (fs != null) {
					try {
						fs.close();
					} catch (Exception e1) {
						LOGGER.log(Level.SEVERE,
								"PPMPreCheckHandler.Stream close Error occured.",
								e1);
					}
				}
			}
		}
		return props;
	}

	/**
	 * Cached after the first successful read. If About.properties or its BUILD_NUMBER key is
	 * missing, Integer.parseInt receives null and throws NumberFormatException on every call,
	 * because the -1 marker stays.
	 */
	public int getCurrentBuildNumber() {
		if (currentBuildNumber == -1) {
			String aboutFile = getHomeDir() + File.separator + "html"
					+ File.separator + "About.properties";
			currentBuildNumber = Integer.parseInt(loadProperties(aboutFile)
					.getProperty("BUILD_NUMBER"));
		}
		return currentBuildNumber;
	}

	/**
	 * An IOException is logged and null is returned, and the next call tries again because the
	 * field is still null.
	 */
	protected DBParamsParser getDBParams() {
		if (dbParams == null) {
			try {
				dbParams = DBParamsParser.getInstance(new File(
						FileConstants.DBPARAMS_CONF));
			} catch (IOException e) {
				LOGGER.log(Level.SEVERE,
						"PPMPreCheckHandler.getDBParams. Error occurred.", e);
			}
		}
		return dbParams;
	}
	
	/**
	 * Loads connection properties for the home directory once and reuses them afterwards.
	 */
	private Properties getDbProps() {
		if (dbProps == null)
		{
			PostInvocationUtil invocation = PostInvocationUtil.getInstance();
			dbProps = invocation.getDBConnectionProps(getHomeDir());
		}
		
		return dbProps;
	}

	/**
	 * The flag is computed only while dbProps is null; once any method has loaded dbProps, the
	 * stored value is returned as is.
	 */
	public boolean isPgsql() {
		if (dbProps == null)
		  isPgsql = "POSTGRESQL".equalsIgnoreCase(getDbProps().getProperty("dbName"));
		return isPgsql;
	}

	/**
	 * Cached after the first non-null result; a null databaseName property is looked up again on
	 * later calls.
	 */
	protected String getDatabaseName() {
		if (databaseName == null)
		{
			if (dbProps == null)
				databaseName = getDbProps().getProperty("databaseName");
			else
				databaseName = dbProps.getProperty("databaseName");
		}
		return databaseName;
	}

	/**
	 * Does nothing when the dbInitialized system property is already "true", so repeated calls
	 * start the database only once. The patch properties must already be set through
	 * setPatchProps.
	 */
	protected void startDB() throws Exception {
		LOGGER.log(Level.INFO,
				"PPMPreCheckHandler.startDB(). dbInitialized :: "
						+ isDbInitialized());
		if (!isDbInitialized()) {
			try {
				// The skip flag is set before initialization and cleared again if it fails, so a
				// failed start leaves neither flag set.
				System.setProperty("skipOpmPreProcessor", "true");
				UpdateManagerUtil.initializeForInstall(getPatchProps());
				System.setProperty("dbInitialized", "true");
			} catch (Exception e) {
				System.clearProperty("skipOpmPreProcessor");
				LOGGER.log(Level.SEVERE,
						"PPMPreCheckHandler.startDB(). Error occurred.", e);
				throw e;
			}
		}
	}

	/**
	 * Errors while stopping are logged but not thrown, so callers such as showErrAndExit always go
	 * on to their next step.
	 */
	protected void stopDB() {
		LOGGER.log(Level.INFO,
				"PPMPreCheckHandler.stopDB(). dbInitialized :: "
						+ isDbInitialized());

		// During a live server health check the database is left running and the skip is reported
		// to the health checker instead.
		if (SHCConstants.IS_LIVE_SHC) {
			LOGGER.log(
									Level.INFO,
									"PPMPreCheckHandler.stopDB(). returning without stopping the database. since the current execution is from server health check");
			UpgradeSHCCommonUtil.getInstance().setHealthCheckSkip(
					"PPMPreCheckHandler.stopDB()", null);
			return;
		}

		if (isDbInitialized()) {
			try {
				PersistenceInitializer.stopDB();
				// Both flags are cleared only after a successful stop, so a later startDB call
				// starts the database again.
				System.clearProperty("skipOpmPreProcessor");
				System.clearProperty("dbInitialized");
				LOGGER.log(Level.INFO,
						"PPMPreCheckHandler.stopDB() success..!!");
			} catch (final Exception e) {
				LOGGER.log(Level.SEVERE,
						"PPMPreCheckHandler.stopDB(). Error occurred.", e);
			}
		}

	}

	/**
	 * Writes a server status only when this run started the database and is not a server health
	 * check; a failed write is logged and ignored.
	 */
	protected void updateServerStatus(final int status) {
		LOGGER.log(Level.INFO,
				"PPMPreCheckHandler.updateServerStatus(). dbInitialized :: "
						+ isDbInitialized());
		if (SHCConstants.IS_SERVER_HEALTH_CHECK) {
			LOGGER.log(
									Level.INFO,
									"PPMPreCheckHandler.updateServerStatus(). returning without updating the server status. since the current execution is from server health check");
			return;
		}
		if (isDbInitialized()) {
			try {
				LOGGER.info("PPMPreCheckHandler.updateServerStatus() :: Going to update status to ["
						+ status + "]");
				UpdateManagerUtil.updateStatus(status);
				LOGGER.info("PPMPreCheckHandler.updateServerStatus() :: Updated status to ["
						+ status + "]");
			} catch (final Exception e) {
				LOGGER.log(Level.SEVERE,
						"PPMPreCheckHandler.updateServerStatus() : Error occurred.",
						e);
			}
		}
	}

	/**
	 * The system property is the single source of truth shared by startDB, stopDB and
	 * updateServerStatus; only the exact value "true" counts.
	 */
	private boolean isDbInitialized() {
		return "true".equals(System.getProperty("dbInitialized", "false"));
	}
    /**
     * Treats the install as central only for the Enterprise or OPMPLUSEnterprise license types
     * whose serverRole names the central initializer; every other type gets the single-server
     * wording.
     */
    public void backupConfirmation(){
        boolean isCentral = false;
        String proName = System.getProperty("proType");
        LOGGER.log(Level.INFO,"backupConfirmation() LicenseType ::::{0}",proName);
        if("Enterprise".equalsIgnoreCase(proName) || "OPMPLUSEnterprise".equalsIgnoreCase(proName)) {
            Properties prp = NmsUtil.loadInterfacesList();
            String serverRoleImpl = prp.getProperty("serverRole");
            if ("com.me.opmanager.extranet.remote.operations.server.noc.InitializeCentral".equals(serverRoleImpl)) {
                isCentral = true; 
            }
        }
        backupConfirmationGUIMode(isCentral);
    }

    /**
     * Asks the user to confirm a configuration backup. In GUI mode anything but "Yes" aborts the
     * upgrade, and in a health check run against a stopped server anything but "1" aborts; in
     * every other mode no prompt is shown and the method returns.
     */
    private void backupConfirmationGUIMode(boolean isCentral) {
        String errorMessage                 = "We strongly recommend backing up your configurations before upgrading.\nIf you do not backup, you may lose your configurations.\nTo perform the backup operation, go to <PRODUCT_HOME>/bin/backup and run BackupDB.sh/bat.";
        String backupMessage                = "We strongly recommend backing up your configurations before upgrading.\nTo perform the backup operation, go to <PRODUCT_HOME>/bin/backup and run BackupDB.sh/bat.\n\n";
        String warningMessage               = "Warning: Failure to backup configurations can result in permanent loss of data.";
        String popUpMessage                 = backupMessage + "<html><font color=#ff0000> " + warningMessage + "</font></html>\n\nSelect Yes if you have taken the backup and wish to proceed.\nSelect No or Cancel if you wish to abort and take the backup.\n\n";
        String centralErrorMessage          = "We strongly recommend backing up your configurations for central and all the probes before upgrading.\nIf you do not backup, you may lose your configurations.\nTo perform the backup operation, go to <PRODUCT_HOME>/bin/backup and run BackupDB.sh/bat.";
        String centralBackupMessage         = "We strongly recommend backing up your configurations for central and all the probes before upgrading.\nTo perform the backup operation, go to <PRODUCT_HOME>/bin/backup and run BackupDB.sh/bat.\n\n";
        String centralpopUpMessage          = centralBackupMessage + "<html><font color=#ff0000> " + warningMessage + "</font></html>\n\nSelect Yes if you have taken the backup and wish to proceed.\nSelect No or Cancel if you wish to abort and take the backup\n\n";
        // GUI mode is the "mode" system property; the dialog preselects "--None--", so accepting
        // the default counts as a refusal.
        if(Boolean.getBoolean("mode"))
        {
            String[] choices={"--None--","Yes","No"};
            String retVal=null;
            retVal=(String)JOptionPane.showInputDialog(null, isCentral?centralpopUpMessage:popUpMessage,"Configuration backup confirmation",JOptionPane.QUESTION_MESSAGE,null,choices,choices[0]);
            // Closing the dialog returns null, which also leads to the abort branch.
            if(retVal!=null && "yes".equalsIgnoreCase(retVal) ){
                //proceed with the upgrade
                LOGGER.log(Level.INFO,"configuration backup option from user :: "+retVal);
            }else{
                ConsoleOut.println("");
                if(isCentral){
                    ConsoleOut.println(centralErrorMessage);
                }else{
                    ConsoleOut.println(errorMessage);
                }
                // The abort path deletes the progress file and, below build 128261, reverts
                // pre-install files before exiting with -1.
                ExePpmCommonUtil.getInstance().checkAndDeleteProgressFile();
                if(getCurrentBuildNumber() < 128261){
                    ExePpmCommonUtil.getInstance().revertPreInstallFiles();
                }
                System.exit(-1);
            }
        }else if (SHCConstants.IS_SERVER_HEALTH_CHECK && !SHCConstants.IS_SERVER_RUNNING) {
            String option           = "\n\nEnter 1 if you have taken the backup and wish to proceed.\nEnter any other value if you wish to abort and take the backup.\n\n";
            String consoleMessage   = (isCentral ? centralBackupMessage : backupMessage) + warningMessage + option + "Please enter your choice : ";
            UpgradeSHCCommonUtil.getInstance().updateProgress(-1, " ", " ");
            ConsoleOut.println("\n\n**************************************************************************************");
            ConsoleOut.print(consoleMessage);
            Scanner scanner = new Scanner(System.in);
            String choice   = scanner.nextLine();
            ConsoleOut.println("\n**************************************************************************************\n");
            LOGGER.log(Level.INFO, "Backup confirmation option from user :: {0}", choice);
            // The choice is trimmed, so " 1 " proceeds; an input stream with no line makes
            // nextLine throw NoSuchElementException instead.
            if(!"1".equals(choice.trim())) {
                System.exit(-1);
            }
        }
    }
    
	/**
	 * Canonicalizes server.home once. If the property is unset, the resulting exception is caught
	 * and logged, homeDir stays null, and the next call tries again.
	 */
	protected String getHomeDir() {
		if (homeDir == null) {
			homeDir = System.getProperty("server.home");
			try {
				homeDir = new File(homeDir).getCanonicalPath();
			} catch (Exception e) {
				LOGGER.log(
						Level.SEVERE,
						"Exception occurred while forming canonical path for home directory",
						e);
			}
		}

		return homeDir;
	}

	protected Properties getPatchProps() {
		return patchProps;
	}

	public void setPatchProps(Properties patchProps) {
		this.patchProps = patchProps;
	}

	/**
	 * Cached with a trailing separator. A server health check uses its own patch folder, and every
	 * other run builds server.home/Patch/<patchversion>/<context>/ from the patch properties,
	 * which must already be set.
	 */
	protected String getPatchDir() {
		if (patchDir == null) {
			Properties patchProps = getPatchProps();
			if(SHCConstants.IS_SERVER_HEALTH_CHECK){
				patchDir=SHCConstants.SHC_PATCH+ File.separator;
			}else{
			patchDir = System.getProperty("server.home") 
					+ File.separator + "Patch"
					+ File.separator
					+ patchProps.getProperty("patchversion")
					+ File.separator + patchProps.getProperty("context")
					+ File.separator;
			}
		}
		return patchDir;
	}

	protected boolean isWindows() {
		return isWindows;
	}

	private void setWindows(boolean isWindows) {
		this.isWindows = isWindows;
	}

	/**
	 * Null texts fall back to the defaults. Output goes to exactly one channel, chosen in order:
	 * installer GUI when the "mode" system property is true, then the health checker, then console
	 * or updater progress.
	 */
	public void showProgress(String onGoingProcess, String currentStatus,
			int percent) {
		currentStatus = currentStatus == null ? DEFAULT_STATUS_MSG
				: currentStatus;
		onGoingProcess = onGoingProcess == null ? DEFAULT_PROGRESS_MSG
				: onGoingProcess;
		if (Boolean.getBoolean("mode")) {
			com.adventnet.tools.update.UpdateManagerUtil.updateInstallUIProgress(percent,
					currentStatus, onGoingProcess);
		} else if (SHCConstants.IS_SERVER_HEALTH_CHECK) {
			UpgradeSHCCommonUtil.getInstance().updateProgress(percent,
					currentStatus, onGoingProcess);
		} else {
                LOGGER.log(Level.INFO, "Check whether the current upgrade is from smart upgrade [ {0} ]", isSmartUpgrade);
                // Smart upgrade prints one line, for example "Validating PPM compatibility. This
                // may take some time.  Validating requirements  30% Completed".
                if(isSmartUpgrade != null && "true".equals(isSmartUpgrade)){
                    String message=onGoingProcess.trim()+"  "+currentStatus.trim()+"  "+percent+"% Completed";
                    LOGGER.log(Level.INFO, "The current upgrade progress message [ {0} ]", message);
                    ConsoleOut.println(message);
                }else{
                    com.adventnet.tools.update.UpdateManagerUtil.updateProgress(percent, currentStatus, onGoingProcess);
                }
		}
	}
        
        /**
         * Runs "uname -m" and joins its output lines with spaces; any output containing "64", such
         * as "x86_64" or "aarch64", counts as 64-bit, while "i686" or any failure to run the
         * command gives false.
         */
        protected boolean isLinux64BitArch() {
        LOGGER.log(Level.INFO, "PPMPreCheckHandler.isLinux64BitArch() :: Going to fetch linux machine architecture");
        Process p = null;
        BufferedReader reader = null;
        List<String> cmd = new ArrayList<>();
        cmd.add("uname");
        cmd.add("-m");
        ProcessBuilder pb = new ProcessBuilder(cmd);
        try {
            p = pb.start();
            reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
            String line;
            String output = "";
            while ((line = reader.readLine()) != null) {
                output = output + line + " ";
            }
            LOGGER.log(Level.INFO, "PPMPreCheckHandler.isLinux64BitArch() :: Command line output :: {0}", output);
            return output.contains("64");
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occured while trying to fetch linux machine architecture ", e);
        } finally {
            if (p != null) {
                // The process is destroyed after its output has been read, whether or not reading
                // succeeded.
                p.destroy();
            }
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Exception occured while trying to close the BufferedReader ", e);
            }
        }
        return false;
    }
    
    /**
     * Restarts the tray icon only if the hasTrayIconStopped system property is true, so an upgrade
     * that is aborted does not leave it off.
     */
    private void checkAndStartTrayIcon() {
			boolean isTrayIconStopped = Boolean.getBoolean("hasTrayIconStopped");
			LOGGER.log(Level.INFO, "PPMPreCheckHandler.checkAndStartTrayIcon() :: hasTrayIconStopped :: {0} ", isTrayIconStopped);
			if (isTrayIconStopped) {
				LOGGER.log(Level.INFO, "PPMPreCheckHandler.checkAndStartTrayIcon() :: Going to start trayicon.");
				OpmPostInvocationUtil.getInstance().trayIcon("start");
				LOGGER.log(Level.INFO, "PPMPreCheckHandler.checkAndStartTrayIcon() :: Trayicon is started.");
			}
    }

    /**
     * On the first block only, when no block file exists yet, upgrade files are copied with
     * isPreCheckLogBackup set for the copy alone. The block details are then written.
     */
    private void checkAndWriteUpgradeBlockDetails(String errorMessage) {
			LOGGER.log(Level.INFO, "PPMPreCheckHandler.checkAndWriteUpgradeBlockDetails() :: Entered");
			if (!(new File((getHomeDir() + File.separator + "Patch" + File.separator + "UpgradePreCheckBlocked.properties")).exists())) {
				System.setProperty("isPreCheckLogBackup", "true");
				ExePpmCommonUtil.getInstance().copyUpgradeFiles();
				System.clearProperty("isPreCheckLogBackup");
			}
			writeUpgradeBlockDetails(errorMessage);
			// The range is half-open: base builds 128000 through 128163 take this branch, and any
			// other value, lower or higher, logs and skips. A non-numeric BaseBuildNumber throws
			// NumberFormatException.
			if (Integer.parseInt(System.getProperty("BaseBuildNumber", "0")) >= 128000 
									&& Integer.parseInt(System.getProperty("BaseBuildNumber", "0")) < 128164) {
					int productContext = FrameworkUtil.getProductContext();
				LOGGER.log(Level.INFO, "PPMPreCheckHandler.checkAndWriteUpgradeBlockDetails() :: productContext :: {0} :: FrameworkUtil.isOPM :: {1} :: FrameworkUtil.isOPMPlus :: {2} :: FrameworkUtil.isNCMEE :: {3}", new Object[] { productContext, FrameworkUtil.isOPM, FrameworkUtil.isOPMPLUS, FrameworkUtil.isNCMEE });
					// && binds tighter than ||, so this matches product context 2 with any of the
					// three flags, or context 6 with isOPM alone.
					if (((productContext == 2				&& (FrameworkUtil.isOPM || FrameworkUtil.isOPMPLUS || FrameworkUtil.isNCMEE))	|| productContext == 6 && FrameworkUtil.isOPM)) {						
							extractPatch();
					}
			}
			else{
				LOGGER.log(Level.INFO, "PPMPreCheckHandler.checkAndWriteUpgradeBlockDetails() :: Build is greater than or equal to the handling. Hence skipping.");
			}

    }
	
    /**
     * Appends one block record to the file, keeping earlier lines after passing them through the
     * existing-entry helper. It gives up without writing if those entries cannot be processed and
     * the file cannot be deleted, or if the file cannot be created.
     */
    private void writeUpgradeBlockDetails(String errorMessage){
			File upgradePreCheckBlockedFile = new File(getHomeDir() + File.separator + "Patch" + File.separator + "UpgradePreCheckBlocked.properties");
			LOGGER.log(Level.INFO, "PPMPreCheckHandler.writeUpgradeBlockDetails() :: upgradePreCheckBlockedFile :: {0}", upgradePreCheckBlockedFile.getAbsolutePath());
			if (upgradePreCheckBlockedFile.exists()) {
				LOGGER.log(Level.INFO, "PPMPreCheckHandler.writeUpgradeBlockDetails() :: upgradePreCheckBlockedFile {0} exists. Going to check and comment entries.",	upgradePreCheckBlockedFile.getAbsolutePath());
				try{
					ExePpmCommonUtil.getInstance().checkAndCommentExistingPropEntries(upgradePreCheckBlockedFile.getAbsolutePath());
				}catch(Exception ex){
						LOGGER.log(Level.SEVERE, "PPMPreCheckHandler.writeUpgradeBlockDetails() :: Exception while trying to comment existing entries. Going to delete the file.");
						boolean deleteStatus = upgradePreCheckBlockedFile.delete();
						LOGGER.log(Level.INFO, "PPMPreCheckHandler.writeUpgradeBlockDetails() :: deleteStatus :: {0}", deleteStatus);
						if(!deleteStatus){
							return;
						}
				}
			}
			// Also reached after a successful delete, so a file that could not be processed is
			// rebuilt from scratch.
			if (!upgradePreCheckBlockedFile.exists()) {	
					try {		
							LOGGER.log(Level.INFO, "PPMPreCheckHandler.writeUpgradeBlockDetails() :: About to create {0}", upgradePreCheckBlockedFile.getAbsolutePath());
							boolean creationStatus = upgradePreCheckBlockedFile.createNewFile();
							LOGGER.log(Level.INFO, "PPMPreCheckHandler.writeUpgradeBlockDetails() :: creationStatus :: {0}", creationStatus);
							if(!creationStatus){
									return;
							}
					} catch (Exception e) {
							LOGGER.log(Level.SEVERE, "PPMPreCheckHandler.writeUpgradeBlockDetails() :: Error while creating UpgradePreCheckBlocked.properties.", e);
							return;
					}
			}
			try{
					List<String> lines = Files.readAllLines(upgradePreCheckBlockedFile.toPath());
					LOGGER.log(Level.INFO, "PPMPreCheckHandler.writeUpgradeBlockDetails() :: Content read from file :: {0}", lines);
					lines.add("BASE_BUILD_NUMBER=" + System.getProperty("BaseBuildNumber", "0"));
					lines.add("PPM_BUILD_NUMBER=" + System.getProperty("ppmBuildNumber", "0"));
					// Newlines become spaces so the message stays a single property value on one
					// line.
					lines.add("ERROR_MESSAGE=" + errorMessage.replaceAll("\n", " "));
					// Hyphens stand in for colons in the time part; the month name follows the JVM
					// default locale.
					lines.add("DATE_TIME=" + (new SimpleDateFormat("dd-MMM-yyyy HH-mm-ss").format(new Date())));
					LOGGER.log(Level.INFO, "PPMPreCheckHandler.writeUpgradeBlockDetails() :: File content to be written :: {0}", lines);
					Files.write(upgradePreCheckBlockedFile.toPath(), lines);
					LOGGER.log(Level.INFO, "PPMPreCheckHandler.writeUpgradeBlockDetails() :: UpgradePreCheckBlocked.properties updated.");
			}catch(Exception ex){
					LOGGER.log(Level.SEVERE, "PPMPreCheckHandler.writeUpgradeBlockDetails() :: Exception while trying to update UpgradePreCheckBlocked.properties ", ex);
			}
    						
    }
	
	/**
	 * Runs only when the isPatchPathNull system property is true; otherwise it logs and returns
	 * without touching lib/fix.
	 */
	private void extractPatch() {
		if(!Boolean.getBoolean("isPatchPathNull")){ //OPM Server type or NCM Probe is not installed via SUM. Hence don't deploy patch.
			LOGGER.log(Level.INFO, "PPMPreCheckHandler.extractPatch() :: OPM Type or NCM Probe upgrade not invoked via SUM.");
			return;
		}
		// getPatchDir already ends with a separator, so this path contains a doubled separator,
		// which the file system accepts.
		File patchFile = new File(getPatchDir() + File.separator + "PreInstall"+ File.separator + "upgrade_block_notif_ee_comm_disable_patch_zip");
		LOGGER.log(Level.INFO, "PPMPreCheckHandler.extractPatch() :: patchFile path :: {0}, exists :: {1}", new Object[] { patchFile.getAbsolutePath(), patchFile.exists() });
		if (patchFile.exists()) {
			LOGGER.log(Level.INFO, "PPMPreCheckHandler.extractPatch() :: About to extract patch.");
			List<String> replaceFileList = new ArrayList<>();
			replaceFileList.add("HTTPProbeCommInit");
			replaceFileList.add("HTTPSProbeCommInit");
			// Extracts into lib/fix and passes the two listed names to the unzip helper; nothing
			// happens if the archive is absent.
			ExePpmCommonUtil.getInstance().unzip((getHomeDir() + File.separator + "lib" + File.separator + "fix"), patchFile,	replaceFileList);
			LOGGER.log(Level.INFO, "PPMPreCheckHandler.extractPatch() :: Patch extraction completed.");
		}
	}

	/**
	 * Reads StartDBServer from the persistence configuration; a missing value parses to false, and
	 * a parse failure is logged and also gives false.
	 */
	protected boolean isBundledPgsql(){
		boolean isBundledPGSQL= false;
		ConfigurationParser confPars;
		try{
		confPars  = new ConfigurationParser(FileConstants.PERSISTENCE_CONF);
		boolean startDBServer = Boolean.valueOf(confPars.getConfigurationValue("StartDBServer")); 		
		LOGGER.log(Level.INFO, "startDBServer : {0}", startDBServer);
		isBundledPGSQL = startDBServer;
		} catch(Exception ex){
			LOGGER.log(Level.SEVERE, "Exception occured while parsing customer-config.xml", ex);
		}
		return isBundledPGSQL;
	}
    /**
     * Rejects a null object, a null code, or any null text, and any message, solution, revert or
     * non-revert text that still holds an unfilled placeholder. For example, "Port {0} is busy"
     * fails, while "Port 8060 is busy" passes.
     */
    protected boolean isValidErrorObject(PreCheckErrorObject preCheckErrorObject)
	{
		String pattern="\\{\\d+\\}";
		LOGGER.log(Level.INFO, "PPMPreCheckHandler.isValidErrorObject() :: preCheckErrorObject [{0}]", preCheckErrorObject);
		if(preCheckErrorObject == null)
		{
			return false;
		}
		LOGGER.log(Level.INFO, "PPMPreCheckHandler.isValidErrorObject() :: preCheckErrorObject.getErrorCode() [{0}]", preCheckErrorObject.getErrorCode());
		if(preCheckErrorObject.getErrorCode() == null)
		{
			return false;
		}
		LOGGER.log(Level.INFO, "PPMPreCheckHandler.isValidErrorObject() :: preCheckErrorObject.getErrorMessage() [{0}]", preCheckErrorObject.getErrorMessage());
		if(preCheckErrorObject.getErrorMessage() == null || (Pattern.compile(pattern).matcher(preCheckErrorObject.getErrorMessage())).find())
		{
			return false;
		}
		LOGGER.log(Level.INFO, "PPMPreCheckHandler.isValidErrorObject() :: preCheckErrorObject.getSolution() [{0}]", preCheckErrorObject.getSolution());
		if(preCheckErrorObject.getSolution() == null || (Pattern.compile(pattern).matcher(preCheckErrorObject.getSolution())).find())
		{
			return false;
		}
		LOGGER.log(Level.INFO, "PPMPreCheckHandler.isValidErrorObject() :: preCheckErrorObject.getRevertMessage() [{0}]", preCheckErrorObject.getRevertMessage());
		if(preCheckErrorObject.getRevertMessage()==null || (Pattern.compile(pattern).matcher(preCheckErrorObject.getRevertMessage())).find())
		{
			return false;
		}
		LOGGER.log(Level.INFO, "PPMPreCheckHandler.isValidErrorObject() :: preCheckErrorObject.getNonRevertMessage() [{0}]", preCheckErrorObject.getNonRevertMessage());
		if(preCheckErrorObject.getNonRevertMessage()==null || (Pattern.compile(pattern).matcher(preCheckErrorObject.getNonRevertMessage())).find())
		{
			return false;
		}
		LOGGER.log(Level.INFO, "PPMPreCheckHandler.isValidErrorObject() :: PreCheckErrorObject validated successfully");
		return true;
	}
	
	/**
	 * Shows revert text or non-revert text depending on isRevertNeeded, and uses the same flag to
	 * pick the title.
	 */
	protected void displayErrorObject(PreCheckErrorObject preCheckErrorObject)
	{
		String revertParam = "";

		if (preCheckErrorObject.isRevertNeeded()) {
			revertParam = preCheckErrorObject.getRevertMessage();
		} else {
			revertParam = preCheckErrorObject.getNonRevertMessage();
		}

		String errorTitle = preCheckErrorObject.isRevertNeeded() ? "Pre-upgrade validation failure"
				: "Pre-upgrade validation halt";
		
		// Unlike showProgress, this reads "mode" from the patch properties rather than from system
		// properties, so getPatchProps must be non-null.
		if ("true".equals(getPatchProps().getProperty("mode","false"))) {
			String errorMessage = preCheckErrorObject.getErrorMessage();
			String errorSolution = ("<html><b><u>Solution</u></b>:</html>\n" + preCheckErrorObject.getSolution());
			String errorCode = ("<html><b><u>Error Code</u></b>: " + preCheckErrorObject.getErrorCode() + "</html>");
			// These are JOptionPane message types: 0 is ERROR_MESSAGE when a revert is needed, and
			// 2 is WARNING_MESSAGE for a halt.
			int warningOrError = preCheckErrorObject.isRevertNeeded() ? 0 : 2 ;
			javax.swing.JOptionPane.showMessageDialog(null, (errorMessage + "\n\n"+ errorSolution + "\n" + revertParam + "\n\n" + errorCode),	errorTitle, warningOrError);
		} else {
                    ConsoleOut.println("\n************************************************************");
                    ConsoleOut.println("\n\n" + errorTitle + ":\n" +
                                    preCheckErrorObject.getErrorMessage() + "\n\nSolution:\n"
                                                    + preCheckErrorObject.getSolution() + "\n" + revertParam +
                                    "\n\nError Code: " + preCheckErrorObject.getErrorCode() + "\n");
                    ConsoleOut.println("\n************************************************************");
		}
	}
        
        /**
         * Objects marked as custom revert keep their own parameters; for others, the revert text
         * names only the folder when PostgreSQL is bundled, and the folder backup plus the
         * database otherwise. A null object is skipped.
         */
        protected void setDefaultRevertMessage(PreCheckErrorObject preCheckErrorObject)
        {
             LOGGER.log(Level.INFO, "PPMPreCheckHandler.displayErrorObject() :: Going to configure the default revert messgae params :: preCheckErrorObject :: {0}", preCheckErrorObject);
             if(preCheckErrorObject != null && !preCheckErrorObject.isCustomRevert())
             {
                 String revertMessageParams =isBundledPgsql()?"folder":"folder backup, and the database";
                 preCheckErrorObject.setRevertParams(revertMessageParams);
             }
        }
	
	/**
	 * Passes the directory and file names unchanged to the shared utility.
	 */
	public void syncLCKToPeer(String dirName,String ...files) {
		ExePpmCommonUtil.getInstance().syncLCKToPeer(dirName, files);
	}
	
	/**
	 * Returns false when conf/netflow/nfa.properties is absent; true only when WORKING_MODE is
	 * exactly "1". If the file exists without that key, .equals on null throws
	 * NullPointerException.
	 */
	protected boolean isNFAEECentral(){
		File nfaPropsFile = new File(getHomeDir()+File.separator+"conf"+File.separator+"netflow"+File.separator+"nfa.properties");
		if(!nfaPropsFile.exists()){
			LOGGER.log(Level.INFO, "isNFAEECentral() : {0} file does not exist", nfaPropsFile.getPath());
			return false;
		}
		boolean isNFAEECentral = loadProperties(nfaPropsFile.getAbsolutePath()).getProperty("WORKING_MODE").equals("1");
		
		LOGGER.log(Level.INFO, "This is a NFADE installation. isNFADECentral is {0}",new Object[]{isNFAEECentral});
		return isNFAEECentral;
		
	}

}
