/*
 * Runs the system-level pre-checks that must pass before a patch upgrade proceeds, and also serves
 * health-check runs. invoke() calls each check in a fixed order; a failing check stores its error
 * in the shared preCheckErrorObject field, and invoke() then hands that object to setExitInfo with
 * true. Checks that need a stopped server or user input are recorded through setHealthCheckSkip
 * instead when isLiveHealthCheck is set. Lock files under Patch guard against concurrent upgrades,
 * and errorCode records the server-running failure so preExit() can rename or remove ppm.err
 * afterwards.
 */
package com.adventnet.me.opmanager.operations.server.ppm.checks;

import com.adventnet.me.opmanager.server.util.ExePpmCommonUtil;
import com.adventnet.nms.util.FileConstants;
import com.adventnet.persistence.ConfigurationParser;
import com.adventnet.persistence.fos.FOS;
import com.adventnet.tools.update.FileGroup;
import com.adventnet.tools.update.UpdateData;
import com.adventnet.tools.update.XmlParser;
import com.adventnet.tools.update.installer.ConsoleOut;
import com.calvodex.itom.healthchecker.standalone.SHCConstants;
import com.sun.jna.platform.win32.Advapi32Util;
import com.sun.jna.platform.win32.Kernel32;
import com.sun.jna.platform.win32.WinReg;
import com.zoho.mickey.ha.HAHelper;
import com.zoho.toolkit.win.file.NativeFileManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.lang.reflect.Field;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

import javax.swing.JOptionPane;

import org.apache.commons.lang3.StringUtils;

/**
 * getProgressMsg, preInvoke, invoke and preExit override hooks of PPMPreChecks; each private check
 * returns a status and, on failure, fills preCheckErrorObject from preCheckErrorHandler with a
 * numbered error and its parameters.
 */
public class SystemChecks extends PPMPreChecks {
	private static final Logger LOGGER = Logger.getLogger(SystemChecks.class.getName());
	/**
	 * Holds the error of the most recent failing check; checks overwrite it rather than append to
	 * it, so each setExitInfo call in invoke() must follow directly after the check that set it.
	 */
	private PreCheckErrorObject preCheckErrorObject = null;
	/**
	 * Stays -1 unless invoke() finds the server running during a non-live check, where it becomes
	 * 2; preExit() reads it to decide whether to handle ppm.err.
	 */
	private int errorCode = -1;
	/** Loaded Libraries - START **/
	private Field librariesVectorField;
	/** Loaded Libraries - END **/
	private String dbName = null;
	
	@Override
	protected String getProgressMsg() {
		return "Checking system requirements";
	}

	@Override
	protected void preInvoke() {
	}

	/**
	 * The order matters: the upgrade lock is taken first, so a second upgrade is refused before
	 * any file is touched, and the startup-script replacement runs only once the server is known
	 * to be stopped. setExitInfo is called right after each failing check, with the error that
	 * check just set.
	 */
	@Override
	protected void invoke() throws Exception {

		if (isAnotherUpgradeInProgress()) {
			setExitInfo(preCheckErrorObject, true);
		}
		
		if(!isColdStartSuccessful()) {
			setExitInfo(preCheckErrorObject, true);
		}
		
		if(!isRunningOnAdminMode()) {
			setExitInfo(preCheckErrorObject, true);
		}
		
		// A live health check runs against a started server, so the running-server test would
		// always fail there; it is recorded as skipped instead. Only the non-live path sets
		// errorCode 2, which preExit() acts on.
		if (!(isLiveHealthCheck) && isServerRunning()) {
			errorCode = 2;
			setExitInfo(preCheckErrorObject, true);
		} else if (isLiveHealthCheck) {
			setHealthCheckSkip("SystemChecks.isServerRunning()");
		} else {
			// File changes run only in a real upgrade: both the is.upgrade.health.check system
			// property and isHealthCheck must be false.
			if(!Boolean.getBoolean("is.upgrade.health.check") && !isHealthCheck) {
				try {
					// The FOS and HA states are published as system properties and read back with
					// Boolean.getBoolean on the next line; other code in the JVM can read the same
					// keys.
					System.setProperty("isMickeyFosEnabled", String.valueOf(FOS.isEnabled()));
					System.setProperty("isMickeyHAEnabled", String.valueOf(HAHelper.isHAEnabled()));
					if (Boolean.getBoolean("isMickeyFosEnabled") || Boolean.getBoolean("isMickeyHAEnabled")) {
						LOGGER.log(Level.INFO, "Since Failover is enabled, going to create and sync lock file to slave");
						// This is the file isAnotherUpgradeInProgress() looks for when FOS or HA
						// is enabled; syncing it to the peer lets that server refuse a parallel
						// upgrade. createNewFile returns false if it already existed, and
						// deleteOnExit removes it locally when this JVM exits normally.
						File fosUpgradeProgressFile = new File(preCheckHandler.getHomeDir() + File.separator + "Patch"
								+ File.separator + "FOSUpgradeInProgress.lck");
						LOGGER.log(Level.INFO, "File : {0} , isNewlyCreated : {1}",
								new Object[] { fosUpgradeProgressFile.getAbsolutePath(), fosUpgradeProgressFile.createNewFile() });
						fosUpgradeProgressFile.deleteOnExit();
						preCheckHandler.syncLCKToPeer("Patch", "FOSUpgradeInProgress.lck");
					}

					// Only installs below build 128261 get the startup files from the patch's
					// PreInstall folder. On Windows the batch script is replaced and synced to the
					// peer; elsewhere the shell script is replaced and synced, while the wrapper
					// configuration is replaced only locally.
					if (preCheckHandler.getCurrentBuildNumber() < 128261) {
						if (preCheckHandler.isWindows()) {
							preInstallFileChanges("bin", "JREMigration.bat");
							preCheckHandler.syncLCKToPeer("bin", "JREMigration.bat");
						} else {
							preInstallFileChanges("bin", "JREMigration.sh");
							preCheckHandler.syncLCKToPeer("bin", "JREMigration.sh");
							preInstallFileChanges("conf", "itom_wrapper_linux.conf");
						}
					}
				} catch (Exception ex) {
					LOGGER.log(Level.SEVERE, "Exception occurred while performing file changes to handle startup restriction during upgrade : ", ex);
				}
			}
		}

		if(!isFolderHasPermission()) {
			setExitInfo(preCheckErrorObject, true);
		}
		if(!diskHasEnoughFreeSpace()) {
			setExitInfo(preCheckErrorObject, true);
		}
		// The DLL check runs only on Windows; elsewhere the condition is simply false.
		if(preCheckHandler.isWindows() ? checkLoadedDlls() : false) {
			setExitInfo(preCheckErrorObject, true);
		}
		if(isFilesMissing()) {
			setExitInfo(preCheckErrorObject, true);
		}
		// Listing processes that hold patch files needs a stopped server, so live health checks
		// record a skip instead.
		if (!(isLiveHealthCheck) && !verifyProcessOfInfXmlFiles()) {
			setExitInfo(preCheckErrorObject, true);
		} else if (isLiveHealthCheck) {
			setHealthCheckSkip("SystemChecks.verifyProcessOfInfXmlFiles()");
		}
		// Only Windows runs the archiver executable test; on other systems isFilesMissing() checks
		// the 7zzs binary instead.
		if (preCheckHandler.isWindows() && !verify7zaFilePermission()) {
			setExitInfo(preCheckErrorObject, true);
		}
		if (!isUtilitiesExecutable()) {
			setExitInfo(preCheckErrorObject, true);
		}
		if (!isProductInstalledAsService()) {
			setExitInfo(preCheckErrorObject, true);
		}
		// The sync confirmation waits for user input, so live health checks skip it.
		if (!(isLiveHealthCheck) && !nfaDESyncConfirmation()) {
			setExitInfo(preCheckErrorObject, true);
		} else if (isLiveHealthCheck) {
			setHealthCheckSkip("SystemChecks.nfaDESyncConfirmation()");
		}
	}
	
	/**
	 * Returns true, with error 1201, when another upgrade holds the lock; otherwise takes the lock
	 * by writing this JVM's process ID into Patch/PPMInProgress.lck. A lock file whose ID is
	 * malformed or belongs to a running process blocks; one whose process is gone is taken over by
	 * overwriting the ID. Any exception is logged and reported as no other upgrade, so an I/O
	 * error never blocks here.
	 */
	private Boolean isAnotherUpgradeInProgress() {
		LOGGER.log(Level.INFO, "Entering : SystemChecks.isAnotherUpgradeInProgress() ");
		String ppmInProgressPath = preCheckHandler.getHomeDir() + File.separator + "Patch" + File.separator + "PPMInProgress.lck";
		File ppmInProgressFile = new File(ppmInProgressPath);
		String fosUpgradeInProgressPath = preCheckHandler.getHomeDir() + File.separator + "Patch" + File.separator + "FOSUpgradeInProgress.lck";
		File fosUpgradeInProgressFile = new File(fosUpgradeInProgressPath);
		try {
			// On a FOS or HA setup the lock synced by invoke() takes priority over the local PPM
			// lock and blocks at once, without checking any process ID.
			if ((FOS.isEnabled() || HAHelper.isHAEnabled()) && fosUpgradeInProgressFile.exists()) {
				LOGGER.log(Level.INFO, "SystemChecks.isAnotherUpgradeInProgress() :: Another upgrade is in progress in the primary server. Please try again after completing the previous upgrade..");
				preCheckErrorObject =  preCheckErrorHandler.getError("1201").setSolutionParams(preCheckHandler.getHomeDir());
				return true;
			} else if (!ppmInProgressFile.exists()) {
				// A health check must not leave a lock behind, so it records a skip and returns
				// false without creating the file.
				if (isHealthCheck) {
					String message = "The PPMInProgress file creation is skipped for server health verification since the server is in running state.";
					LOGGER.log(Level.INFO, "isAnotherUpgradeInProgress() :: {0}", message);
					setHealthCheckSkip("SystemChecks.isAnotherUpgradeInProgress()", message);
					return false;
				}
				boolean isFileCreated = ppmInProgressFile.createNewFile();
				LOGGER.log(Level.INFO, "SystemChecks.isAnotherUpgradeInProgress() :: creation of file : {0} , status : {1}", new Object[]{ppmInProgressPath, isFileCreated});
				// deleteOnExit frees the lock when the JVM exits normally; an abrupt kill leaves
				// it with a dead process ID, which the else branch below recognises.
				ppmInProgressFile.deleteOnExit();
				LOGGER.log(Level.INFO, "SystemChecks.isAnotherUpgradeInProgress() :: PPMInProgress lock file is marked for delete on exit.");
				RuntimeMXBean rmxBean = ManagementFactory.getRuntimeMXBean();
				// The runtime name has the form pid@host on common JVMs, so splitting on '@' gives
				// the ID; for example 4321@server yields 4321.
				String currentProcessID = rmxBean.getName().split("@")[0];
				LOGGER.log(Level.INFO, "SystemChecks.isAnotherUpgradeInProgress() :: Current Process ID : {0}", currentProcessID);
				writeProcessIdToFile(ppmInProgressPath, currentProcessID);
			} else {
				LOGGER.log(Level.INFO, "SystemChecks.isAnotherUpgradeInProgress() :: File : {0} , exists : {1}", new Object[]{ppmInProgressPath, ppmInProgressFile.exists()});
				// Trimming drops a trailing newline or spaces so the digit pattern below can
				// match.
				String previousProcessID = new String(Files.readAllBytes(ppmInProgressFile.toPath())).trim();
				LOGGER.log(Level.INFO, "SystemChecks.isAnotherUpgradeInProgress() :: Process ID read from the file : {0}", previousProcessID);
				// Content that is not all digits, or is 15 or more characters long, is treated as
				// a held lock: abc blocks, 123456789012345 (15 digits) blocks, and 4321 goes on to
				// the process test.
				if (!previousProcessID.matches("\\d+") || previousProcessID.length() >= 15) {
					LOGGER.log(Level.INFO, "SystemChecks.isAnotherUpgradeInProgress() :: Content read from the file does not match with the expected pattern. Another upgrade might be in progress. Please try again after later.");
					preCheckErrorObject =  preCheckErrorHandler.getError("1201").setSolutionParams(preCheckHandler.getHomeDir());
					return true;
				}  else if (isActiveProcess(previousProcessID)) {
					LOGGER.log(Level.INFO, "SystemChecks.isAnotherUpgradeInProgress() :: Another upgrade is in progress. Please try again after completing the previous upgrade..");
					preCheckErrorObject =  preCheckErrorHandler.getError("1201").setSolutionParams(preCheckHandler.getHomeDir());
					return true;
				} else {
					LOGGER.log(Level.INFO, "SystemChecks.isAnotherUpgradeInProgress() :: {0} file exists but the associated process is not active. This could occur if the upgrade process was terminated unexpectedly. Proceeding to write the current process ID to the file.", ppmInProgressPath);
					RuntimeMXBean rmxBean = ManagementFactory.getRuntimeMXBean();
					String currentProcessID = rmxBean.getName().split("@")[0];
					LOGGER.log(Level.INFO, "SystemChecks.isAnotherUpgradeInProgress() :: Current Process ID : {0}", currentProcessID);
					writeProcessIdToFile(ppmInProgressPath, currentProcessID);
				}
			}
		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE, "SystemChecks.isAnotherUpgradeInProgress() :: Exception occurred while checking whether another upgrade is in progress : ", ex);
		}
		return false;
	}

	/**
	 * Probes administrator rights by writing, removing and flushing a key in the system-wide
	 * preferences tree, which a normal user cannot change; any exception from these calls counts
	 * as missing privilege and sets error 1202 with an OS-specific hint.
	 */
	private boolean isRunningOnAdminMode() {
		LOGGER.log(Level.INFO, "Entering : SystemChecks.isRunningOnAdminMode() ");
		Preferences prefs = Preferences.systemRoot();
		try {
			prefs.put("isAdminMode", "true");
			prefs.remove("isAdminMode");
			// flush forces the change to the backing store, so a store that cannot be written
			// raises here rather than later.
			prefs.flush();
			LOGGER.log(Level.INFO,"SystemChecks.isRunningOnAdminMode() :: User has full Administrator Privilege");
			return true;
		} catch (Exception e) {
			// The hint names the Windows command prompt or a Unix terminal, and is reused for the
			// health-check solution text.
			String errorParam = preCheckHandler.isWindows() ? "'Command Prompt in Administrator mode'"
					: "'Terminal in Administrator/SuperUser mode'";
			preCheckErrorObject =  preCheckErrorHandler.getError("1202");
			preCheckErrorObject = preCheckErrorObject.setSolutionParams(errorParam,preCheckHandler.getHomeDir());
			preCheckErrorObject = preCheckErrorObject.setHealthCheckSolutionParams(errorParam);
			LOGGER.log(Level.SEVERE,"SystemChecks.isRunningOnAdminMode() :: User does not has full Administrator Privilege, Make sure 'Command Prompt/Terminal started with Administrator Privilege' and then try again",e);
		}
		return false;
	}

	/**
	 * Detects a running server by opening a TCP connection to WEBSERVER_PORT on localhost: a
	 * connection means something listens there, so it returns true with error 1203. Any exception,
	 * including a missing or non-numeric port value, is taken as not running.
	 */
	private boolean isServerRunning() {
		LOGGER.log(Level.INFO, "Entering : SystemChecks.isServerRunning() ");

		// serverRole is only logged; it does not affect the result.
		String serverRole = preCheckHandler.getPatchProps().getProperty("serverRole", "OpManager");
		LOGGER.log(Level.INFO, "Backup Handler :: server role = {0}", serverRole);
		
		// The mere presence of skipServerRunning.txt in the home folder forces a not-running
		// answer without probing the port.
		File skipCheck = new File(preCheckHandler.getHomeDir()+ File.separator + "skipServerRunning.txt");
		if (skipCheck.exists()) {
			LOGGER.log(Level.INFO, "Returning - false :: SystemChecks.isServerRunning() for OPM Central & Probe incase of New SUM and for Essential incase of UI Upgrade");
			return false;
		}
		String portFile = preCheckHandler.getHomeDir() + File.separator + "conf" + File.separator + "OpManager" + File.separator + "Ports.properties";
		String portNumber = preCheckHandler.loadProperties(portFile).getProperty("WEBSERVER_PORT");
		Socket socket = null;
		try {
			// new Integer(null) or new Integer("abc") throws NumberFormatException, which lands in
			// the catch below and yields false.
			socket = new Socket("localhost", new Integer(portNumber));
			preCheckErrorObject = preCheckErrorHandler.getError("1203").setSolutionParams(preCheckHandler.getHomeDir());
			return true;
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "SystemChecks.isServerRunning() :: Failed to connect. Service is not running.");
		} finally {
			// The socket exists only when the connection succeeded; it is closed here after the
			// return value is already chosen.
			if (socket != null) {
				try {
					socket.close();
				} catch (IOException e) {
					LOGGER.log(Level.SEVERE, "SystemChecks.isServerRunning() ::socket close Exception occured.", e);
				}
			}
		}
		return false;
	}

	/**
	 * Tests write access to the install folder on Windows by copying lib/WMIData.dll into a new
	 * lib/test folder and then deleting that folder; a failed copy or a delete that throws sets
	 * error 1204. Other systems pass without testing.
	 */
	private boolean isFolderHasPermission() {
		LOGGER.log(Level.INFO, "Entering : SystemChecks.isFolderHasPermission() ");
		if(!preCheckHandler.isWindows()) {
			LOGGER.log(Level.INFO, "SystemChecks :: Skipping isFolderHasPermission check.");
			return true;
		}
		String srcFileName = preCheckHandler.getHomeDir() + File.separator + "lib" + File.separator + "WMIData.dll";
		String destFileName = preCheckHandler.getHomeDir() + File.separator + "lib" + File.separator + "test"+ File.separator + "WMIData.dll";
		// copyFile creates lib/test and overwrites any existing copy, so a leftover test folder
		// from an earlier run does not fail the check.
		if(!copyFile(srcFileName, destFileName, true)){
			preCheckErrorObject = preCheckErrorHandler.getError("1204").setErrorParams(preCheckHandler.getHomeDir()).setSolutionParams(preCheckHandler.getHomeDir());
			return false;
		}else{
			try {
				// deleteDirectory does not check the results of File.delete, so only an exception
				// thrown from it reaches the catch.
				deleteDirectory(preCheckHandler.getHomeDir() + File.separator + "lib" + File.separator + "test");
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "SystemChecks :: deleteDirectory - Error occurred. ", e);
				preCheckErrorObject = preCheckErrorHandler.getError("1204").setErrorParams(preCheckHandler.getHomeDir()).setSolutionParams(preCheckHandler.getHomeDir());
				return false;
			}
		}
		return true;
	}

	/**
	 * Compares usable space on the server's disk, in GB, against the disk.freespace patch property
	 * (default 2.0); equality fails, so with the default 2.0 GB free fails and 2.01 GB passes.
	 * DecimalFormat ##0.0# shows one or two decimals, so 1.999 is shown as 2.0 and 5 as 5.0.
	 */
	private boolean diskHasEnoughFreeSpace() {
		LOGGER.log(Level.INFO, "Entering : SystemChecks.diskHasEnoughFreeSpace() ");
		// A non-numeric disk.freespace throws NumberFormatException out of this method and out of
		// invoke().
		double requiredSpace = Double.parseDouble(preCheckHandler.getPatchProps().getProperty("disk.freespace","2.0"));
		double freeSpace = getDiskFreeSpace();
		DecimalFormat df = new DecimalFormat("##0.0#");
		LOGGER.log(Level.INFO, "SystemChecks.diskHasEnoughFreeSpace() :: requiredSpace :: "+requiredSpace);
		LOGGER.log(Level.INFO, "SystemChecks.diskHasEnoughFreeSpace() :: freeSpace :: "+freeSpace);
		if (freeSpace <= requiredSpace) {
			preCheckErrorObject = preCheckErrorHandler.getError("1205").setErrorParams(requiredSpace, df.format(freeSpace)).setSolutionParams(requiredSpace, preCheckHandler.getHomeDir());
			preCheckErrorObject = preCheckErrorObject.setHealthCheckErrorParams(requiredSpace, df.format(freeSpace)).setHealthCheckSolutionParams(requiredSpace);
			return false;
		} else {
			LOGGER.log(Level.INFO, "Free Space Check Done!! Available Free Space is " + df.format(freeSpace) + " GB");
		}
		return true;
	}

	/**
	 * Returns usable bytes on the volume holding server.dir, converted to GB. On Windows the real
	 * path is cut to its root, such as C:\, so the drive is measured; elsewhere the resolved
	 * folder itself is used. If resolving fails the raw property value is kept.
	 */
	private double getDiskFreeSpace() {
		String serverDir = System.getProperty("server.dir"); // No I18N
		LOGGER.log(Level.INFO, "SystemChecks : getDiskFreeSpace. serverDir :: " + serverDir);
		try {
			serverDir = preCheckHandler.isWindows() ? Paths.get(serverDir).toRealPath().getRoot().toString() : Paths.get(serverDir).toRealPath().toString();
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "SystemChecks : getDiskFreeSpace. Error Occurred ", e);
		}
		LOGGER.log(Level.INFO, "SystemChecks : getDiskFreeSpace. serverDir 2:: " + serverDir);
		// The first two divisions are integer divisions and truncate before the last one goes to
		// floating point: 2,147,483,647 bytes gives 2097151, then 2047, then about 1.999 GB;
		// 5,368,709,120 bytes gives exactly 5.0.
		return new File(serverDir).getUsableSpace() / 1024 / 1024 / 1024.0;
	}
	
	/**
	 * Keeps ppm.err out of the next run by renaming it with a suffix made of month abbreviation,
	 * day and time to the second; if the rename fails or the file is still there, it is only
	 * marked for deletion when the JVM exits.
	 */
	private void moveAndDeletePpmErrFile() {
		LOGGER.log(Level.INFO, "SystemChecks :: Going to move and del ppm.err ");
		String ppmErrorFilePath =  preCheckHandler.getHomeDir()+ File.separator + "Patch"+File.separator +"ppm.err";
		File ppmErrFile = new File(ppmErrorFilePath);
		boolean exists = ppmErrFile.exists();
		LOGGER.log(Level.INFO, "SystemChecks :: ppm.err file exits ? "+exists);
		if (exists) {
			// move() uses REPLACE_EXISTING, so a second rename within the same second overwrites
			// the earlier copy.
			boolean isRenamed = move(ppmErrorFilePath,ppmErrorFilePath+new SimpleDateFormat("MMMd_HHmmss").format(new Date()));
			if (!isRenamed || ppmErrFile.exists()) {
				LOGGER.log(Level.WARNING, "<<<<<<<<============ Problem in moving " + ppmErrorFilePath + " file, Hence removing it ==========>>>>>>>>");
				ppmErrFile.deleteOnExit();
				LOGGER.info(ppmErrorFilePath + " file has been deleted");
			}
		}

	}

	/**
	 * Returns true, with error 1206, when the native DLL under lib/native is already loaded in
	 * this JVM, read from the private loadedLibraryNames field of ClassLoader for the system
	 * loader and this class's loader. Any exception, such as the field being absent or
	 * inaccessible, is printed and counted as not loaded, so the check passes.
	 */
	private boolean checkLoadedDlls() {
		Field field = null;
		ClassLoader appLoader = ClassLoader.getSystemClassLoader();
		ClassLoader currentLoader = SystemChecks.class.getClassLoader();
		ClassLoader loaders[] = { appLoader, currentLoader };
		List<String> loadedDlls = new ArrayList<String>();
		try {
			field = ClassLoader.class.getDeclaredField("loadedLibraryNames");
			field.setAccessible(true);
			// The field is kept in librariesVectorField because getLoadedLibraries(ClassLoader)
			// reads it from there; that method returns an empty list while the field is unset.
			librariesVectorField = field;
			loadedDlls = getLoadedLibraries(loaders);
			LOGGER.log(Level.INFO, "SystemChecks.checkLoadedDlls() :: Loaded Dlls  " + loadedDlls);
			String adventnetOper64dll = preCheckHandler.getHomeDir() + File.separator + "lib"+ File.separator + "native"+ File.separator + "AdventnetOper_64.dll";
			// contains needs an exact string match, so forward slashes from the home path are
			// turned into backslashes; the replacement string is an escaped single backslash,
			// turning C:/x/lib into C:\x\lib.
			adventnetOper64dll = adventnetOper64dll.replaceAll("/", "\\\\");
			if (loadedDlls.contains(adventnetOper64dll)) {
				preCheckErrorObject = preCheckErrorHandler.getError("1206").setSolutionParams(preCheckHandler.getHomeDir());
				LOGGER.log(Level.INFO, "SystemChecks.checkLoadedDlls() :: "+adventnetOper64dll + " is loaded in ClassLoader.\n"+ preCheckErrorObject.toString());
				return true;
			} else {
				return false;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}

	/**
	 * Concatenates the library names of each non-null loader; when both loaders are the same
	 * object its names appear twice, which does not matter to the contains test in
	 * checkLoadedDlls().
	 */
	private List getLoadedLibraries(ClassLoader[] loaders) {
		List<String> resultList = new ArrayList<String>();
		if (loaders == null) {
			LOGGER.log(Level.INFO, "No loaders available");
			return resultList;
		}

		for (int l = 0; l < loaders.length; l++) {
			ClassLoader loader = loaders[l];
			if (loader != null) {
				List<String> loadedDlls = getLoadedLibraries(loaders[l]);
				resultList.addAll(loadedDlls);
			}
		}
		return resultList;
	}

	/**
	 * Copies the loader's library-name set into a Vector. The field value is cast to HashSet, so
	 * any other type, or a null value rejected by the Vector constructor, ends in the catch and
	 * yields an empty list.
	 */
	private List getLoadedLibraries(ClassLoader loader) {

		List<String> result = new ArrayList<String>();
		if (loader == null || librariesVectorField == null) {
			return result;
		}
		try {
			HashSet<String> librariesSet = (HashSet<String>) librariesVectorField.get(loader);
			Vector<String> libraries = new Vector<String>(librariesSet);
			if (libraries != null) {
				synchronized (libraries) {
					result = libraries;
				}
			}
			return result;
		} catch (Exception ex) {
			ex.printStackTrace();
			return result;
		}
	}
	
	/**
	 * Returns true, with error 1207, when a bundled tool is absent or empty: on Windows the 64-bit
	 * archiver and stopPgSQL.bat, elsewhere stopPgSQL.sh and the 7zzs archiver. A zero-length file
	 * counts as missing.
	 */
	private boolean isFilesMissing() {
		LOGGER.log(Level.INFO, "SystemChecks.isFilesMissing() Going to verify if files are missing.");
		List<String> fileList = new ArrayList<>();
		
		boolean isAnyFileMissing = false;
		if (preCheckHandler.isWindows()) {
			fileList.add(preCheckHandler.getHomeDir() + File.separator + "tools" + File.separator + "archiver" + File.separator + "windows" + File.separator + "x86-64" + File.separator + "7za.exe");
			fileList.add(preCheckHandler.getHomeDir() + File.separator + "bin" + File.separator + "stopPgSQL.bat");
		} else {
			fileList.add(preCheckHandler.getHomeDir() + File.separator + "bin" + File.separator + "stopPgSQL.sh");
		}

		LOGGER.log(Level.INFO, "SystemChecks.isFilesMissing() list of files to verify :: " + fileList);
		String errorParam = "";
		int index = 0;
		for (String filePath : fileList) {
			File file = new File(filePath);
			if (!file.exists() || file.length() == 0) {
				isAnyFileMissing = true;
				LOGGER.log(Level.INFO, "SystemChecks.isFilesMissing() :: " + filePath + " is missing.");
				// index numbers the entries across both loops, giving an error text such as
				// 1.stopPgSQL.sh followed by 2.7zzs, one per line.
				errorParam += ++index + "." + file.getName() + "\n";
			}
		}

		if (!preCheckHandler.isWindows()) {
			String _7za_FilePath = preCheckHandler.getHomeDir() + File.separator + "tools" + File.separator + "archiver" + File.separator + "linux" + File.separator + "x86-64" + File.separator + "7zzs";
			File _7za_File = new File(_7za_FilePath);
			if (!_7za_File.exists() || _7za_File.length() == 0) {
				LOGGER.log(Level.INFO, "SystemChecks.isFilesMissing() :: " + _7za_FilePath + " is missing or corrupted.");
				errorParam += ++index + "." + _7za_File.getName() + "\n";
				isAnyFileMissing = true;
			} else {
				LOGGER.log(Level.INFO, "SystemChecks.isFilesMissing() :: " + _7za_FilePath + " exists.");
			}
		}

		LOGGER.log(Level.INFO, "SystemChecks.isFilesMissing() :: isAnyFileMissing :: {0}", isAnyFileMissing);
		if(isAnyFileMissing) {
			preCheckErrorObject =  preCheckErrorHandler.getError("1207").setErrorParams(errorParam).setSolutionParams(preCheckHandler.getHomeDir());
		}
		return isAnyFileMissing;
		
	}

	/**
	 * Copies src to des as text, line by line, and returns whether the copy completed. The parent
	 * folder of des is created when des is absent; with override false an existing des is left
	 * alone and false returned. The source must be an existing, readable and writable regular
	 * file, otherwise false is returned without opening anything.
	 */
	private boolean copyFile(String src, String des, boolean override){
		boolean isFileCopied = false;
		if (src == null || des == null) {
			return isFileCopied;
		}
		File source = new File(src);
		File dest = new File(des);
		if (!dest.exists()) {
			// The parent folder is taken as everything before the last File.separator in des, so
			// des must be built with that separator.
			File destDir = new File(des.substring(0, des.lastIndexOf(File.separator)));
			destDir.mkdirs();
		}
		if (!override && dest.exists()) {
			return isFileCopied;
		}

		if(!(source.exists() && source.isFile() && source.canRead() && source.canRead() && source.canWrite())) {
			return isFileCopied;
		}
		BufferedReader bufferedreader = null;
		PrintWriter printwriter = null;
		try {
			bufferedreader = new BufferedReader(new FileReader(source));
			printwriter = new PrintWriter(new BufferedWriter(new FileWriter(dest)));
			String line;
			while ((line = bufferedreader.readLine()) != null) {
				// println ends every line with the platform line separator, including the last
				// one.
				printwriter.println(line);
			}
			isFileCopied = true;
		} catch (Exception e) {
			LOGGER.log(Level.INFO, "Unable to copy the file from " + src + " to  " + des + "Error occured.", e);
			return isFileCopied;
		} finally  {
			if (bufferedreader != null) {
				try {
					bufferedreader.close();
				} catch (IOException e) {
					LOGGER.log(Level.SEVERE, "Exception occured while bufferedreader close. :: ", e);
				}
			}
			if (printwriter != null) {
				try {
					printwriter.close();
				} catch (Exception e) {
					LOGGER.log(Level.SEVERE, "Exception occured while printwriter close. :: ", e);
				}
			}
		}
		return isFileCopied;
	}
	
	/**
	 * Deletes a folder tree depth first, since File.delete only removes empty folders; children
	 * are removed before the folder itself.
	 */
	private void deleteDirectory(String path) {
		File delDirec = new File(path);
		if (delDirec.exists()) {
			String[] listOfFiles = delDirec.list();
			if (listOfFiles != null) {
				for (int i = 0, length = listOfFiles.length; i < length; i++) {
					String innerFilePath = path + File.separator + listOfFiles[i];
					File innerFile = new File(innerFilePath);
					if (innerFile.isDirectory()) {
						deleteDirectory(innerFilePath);
					}
					innerFile.delete();
				}
			}
			delDirec.delete();
		}
	}

    /**
     * Moves srcPath to destinationPath, replacing any file already there; returns false and logs
     * when the move throws.
     */
    private boolean move(String srcPath, String destinationPath) {
        try {
            Files.move(Paths.get(srcPath), Paths.get(destinationPath),StandardCopyOption.REPLACE_EXISTING);
            LOGGER.log(Level.INFO,"PPMUtil :: file : " + srcPath + " renamed to " + destinationPath);
            return true;
        }catch (Exception e) {
            LOGGER.log(Level.INFO,"PPMUtil :: Failed to move file : " + srcPath,e);
        }
        return false;
    }

    /**
     * Only the server-running failure (errorCode 2) triggers the ppm.err handling; other failures
     * leave the file as is.
     */
    @Override
	public void preExit() {
		LOGGER.log(Level.INFO, "SystemChecks.preExit() :: errorCode :: "+ errorCode);
		if (errorCode == 2) {
			LOGGER.log(Level.INFO, "Entering SystemChecks preExit. ");
			moveAndDeletePpmErrFile();
		}
	}
	
	/**
	 * Passes only when the archiver executable exists, is readable and writable per Files, and
	 * exits with code 0 when run with -version i. Waiting is capped at 60 seconds; if the process
	 * is still running then, exitValue throws, the code stays -1 and the check fails with error
	 * 1208. A missing file is logged and returns false.
	 */
	private boolean verify7zaFilePermission() {
		LOGGER.log(Level.INFO, "SystemChecks.verify7zaFilePermission() :: Going to verify the permission for 7za.exe file.");
		boolean _7zaPermission = false;
		String _7zaFilePath = preCheckHandler.getHomeDir() + File.separator + "tools" + File.separator + "archiver" + File.separator + "windows" + File.separator + "x86-64" + File.separator + "7za.exe";
		File _7zaFile = new File(_7zaFilePath);

		if (_7zaFile.exists() && _7zaFile.isFile()) {
			int exitCode = -1;
			Process process = null;
			boolean readCheck = Files.isReadable(_7zaFile.toPath());
			boolean writeCheck = Files.isWritable(_7zaFile.toPath());
			try {
				List<String> command = new ArrayList<String>();
				command.add(_7zaFile.getAbsolutePath().toString());  // No i18N
				command.add("-version"); // No i18N
				command.add("i"); // No i18N
				ProcessBuilder processBuilder = new ProcessBuilder(command);
				process = processBuilder.start();
				// waitFor with a timeout returns quietly when time runs out, so the exitValue call
				// right after is what detects a hung run.
				process.waitFor(60, TimeUnit.SECONDS);
				exitCode = process.exitValue();
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "SystemChecks.verify7zaFilePermission() :: Exception occured while verifying the administrator permission for 7za.exe file:: ", e);
			} finally {
				if (process != null) {
					// destroy ends the child whether or not it finished, so a hung run does not
					// outlive the check.
					process.destroy();
				}
			}
			LOGGER.log(Level.INFO, "SystemChecks.verify7zaFilePermission() :: readCheck :: {0}, writeCheck :: {1}, exitCode :: {2}.", new Object[] { readCheck, writeCheck, exitCode });
			if (readCheck && writeCheck && exitCode == 0) {
				_7zaPermission = true;
				LOGGER.log(Level.INFO, "SystemChecks.verify7zaFilePermission() :: The file {0} has read, write and executable permissions.", _7zaFile.getAbsolutePath());
			} else {
				LOGGER.log(Level.SEVERE, "SystemChecks.verify7zaFilePermission() :: Permission denied for the file {0}.", _7zaFile.getAbsolutePath());
				preCheckErrorObject = preCheckErrorHandler.getError("1208").setErrorParams(_7zaFile.getAbsolutePath()).setSolutionParams(_7zaFile.getAbsolutePath(), preCheckHandler.getHomeDir());
				preCheckErrorObject = preCheckErrorObject.setHealthCheckErrorParams(_7zaFile.getAbsolutePath()).setHealthCheckSolutionParams(_7zaFile.getAbsolutePath());
			}
		} else {
			LOGGER.log(Level.SEVERE, "SystemChecks.verify7zaFilePermission() :: The file {0} does not exists.", _7zaFile.getAbsolutePath());
		}
		LOGGER.log(Level.INFO, "SystemChecks.verify7zaFilePermission() :: _7zaPermission :: {0}", _7zaPermission);
		return _7zaPermission;
	}
	
	/**
	 * Runs each platform utility the install relies on and fails with error 1212, listing the
	 * failed ones, when any does not exit with 0. addUtilityMap keeps only the utilities whose
	 * criteria match this OS and database type. The disable.isUtilitiesExecutable.check property
	 * skips the test; an exception while building the list, such as an unsupported database in
	 * getDBType(), leaves the result false.
	 */
	private boolean isUtilitiesExecutable() {
		boolean isAllUtilitiesExecutable = false;
		if(Boolean.getBoolean("disable.isUtilitiesExecutable.check")) {
			LOGGER.log(Level.WARNING, "SystemChecks.isUtilitiesExecutable() :: Skipping isUtilitiesExecutable check");
			return true;
		}
		try {
			String serverHome = preCheckHandler.getHomeDir();
			String pgsqlHome = preCheckHandler.getHomeDir() + File.separator + "pgsql";
			Map<String, Integer> configMap = new HashMap<String, Integer>();
			configMap.put("os", preCheckHandler.isWindows() ? 0 : 1); // 0 - windows, 1- unix
			// getDBType() returns 0 for bundled postgres, 1 for external postgres and 2 for mssql;
			// the value indexes the dbtype criteria arrays below.
			configMap.put("dbtype", getDBType()); // 0 - bundled, 1- external PgSql

			List<Map<String, Object>> utilityMapList = new ArrayList<Map<String, Object>>();
			// find.exe: os criteria {1,0} allows Windows only and dbtype {1,1,1} allows every
			// database, so it runs on any Windows install, searching UpdateManager.bat for
			// RunAsAdmin.
			addUtilityMap(utilityMapList, configMap, System.getenv("SystemRoot") + File.separator + "system32" + File.separator + "find.exe", Arrays.asList(System.getenv("SystemRoot") + File.separator + "system32" + File.separator + "find.exe", "\"RunAsAdmin\"", serverHome + File.separator + "bin" + File.separator + "UpdateManager.bat"), new String[] { "os", "dbtype" }, new Integer[] { 1, 0 }, new Integer[] { 1, 1, 1 });  //No I18N
			// gettimezone.exe: Windows only ({1,0}) and bundled database only ({1,0,0}).
			addUtilityMap(utilityMapList, configMap, pgsqlHome + File.separator + "bin" + File.separator + "gettimezone.exe", Arrays.asList(pgsqlHome + File.separator + "bin" + File.separator + "gettimezone.exe", pgsqlHome + File.separator + "share", pgsqlHome+File.separator+"ext_conf"+File.separator+"00framework_ext.conf"), new String[] { "os", "dbtype" }, new Integer[] { 1, 0 }, new Integer[] { 1, 0, 0 });  //No I18N
			// gettimezone without extension: os criteria {0,1} selects Unix, again only with the
			// bundled database.
			addUtilityMap(utilityMapList, configMap, pgsqlHome + File.separator + "bin" + File.separator + "gettimezone", Arrays.asList(pgsqlHome + File.separator + "bin" + File.separator + "gettimezone", pgsqlHome + File.separator + "share", pgsqlHome+File.separator+"ext_conf"+File.separator+"00framework_ext.conf"), new String[] { "os", "dbtype" }, new Integer[] { 0, 1 }, new Integer[] { 1, 0, 0 });  //No I18N
			LOGGER.log(Level.INFO, "SystemChecks.isUtilitiesExecutable() :: utilityMapList :: {0}", utilityMapList);
	
			List<String> failedUtilityCommands = new ArrayList<String>();
			for (Map<String, Object> utilityMap : utilityMapList) {
				List<String> command = (List<String>) utilityMap.get("command");  //No I18N
				boolean executed = false;
				BufferedReader errorBuff = null;
				Process process=null;
				try { 
					ProcessBuilder pb = new ProcessBuilder(command); 
					// Commands run from the bin folder with stderr merged into stdout, so the
					// single stream read on failure carries both.
					pb.directory(new File(preCheckHandler.getHomeDir() + File.separator + "bin"));
					pb.redirectErrorStream(true);
					 
					LOGGER.log(Level.INFO, "SystemChecks.isUtilitiesExecutable() :: Going to execute command :: {0}", command);
					process = pb.start();
					// After the one-minute wait exitValue throws if the utility is still running;
					// the catch then leaves executed false and the finally block destroys the
					// process, so a hung utility counts as failed.
					process.waitFor(1, TimeUnit.MINUTES);
					
					int exitCode = process.exitValue();
					if(exitCode == 0) {
						executed=true;
						LOGGER.log(Level.INFO, "SystemChecks.isUtilitiesExecutable() :: {0} utility executed successfully", utilityMap.get("utility"));
					} else {
						errorBuff = new BufferedReader(new InputStreamReader(process.getInputStream()));  
						String error = null;
						LOGGER.log(Level.SEVERE, "SystemChecks.isUtilitiesExecutable() :: {0} utility exited with error code {1}", new Object[] {utilityMap.get("utility"), exitCode});
						error = errorBuff.readLine();
						while(error != null) {
							LOGGER.log(Level.SEVERE, "Error :::: {0}", error);
							error = errorBuff.readLine();
						}
					}
				} catch(Exception e) { 
					String errMessage = "Exception occurred while executing " + utilityMap.get("utility") +" utility ";
					LOGGER.log(Level.SEVERE, errMessage, e);
				} finally {
					try {
						if(errorBuff != null) {
							errorBuff.close();
						}
					} catch(Exception e) {
						LOGGER.log(Level.SEVERE, "SystemChecks.isUtilitiesExecutable() :: Exception occurred while closing Buffer Reader ", e);
					}
					try {
						if(process != null) {
							process.destroy();
						}
					} catch(Exception e) {
						LOGGER.log(Level.SEVERE, "SystemChecks.isUtilitiesExecutable() :: Exception occurred while destroying process ", e);
					}
				}
				// Failures are recorded by utility path, not by full command line.
				if(!executed) {
					failedUtilityCommands.add((String) utilityMap.get("utility"));   //No I18N
				}
			}
			
			int failedExecutables = failedUtilityCommands.size();
			if(failedExecutables > 0) {
				String errorParam = "";
				String logMessage = "";
				for (int i = 0; i < failedUtilityCommands.size(); ++i) {
					// errorParam lists them as 1. path, 2. path, one per line, while logMessage is
					// a comma-joined form for the log.
					errorParam += (i+1) + ". " + failedUtilityCommands.get(i) +"\n";
					logMessage += failedUtilityCommands.get(i)+",";
				}
				preCheckErrorObject = preCheckErrorHandler.getError("1212").setErrorParams(errorParam).setSolutionParams(preCheckHandler.getHomeDir());
				preCheckErrorObject = preCheckErrorObject.setHealthCheckErrorParams(errorParam);
				LOGGER.log(Level.SEVERE,"SystemChecks.isUtilitiesExecutable() :: failed utils :: [{0}]", logMessage);
			}
			isAllUtilitiesExecutable = (failedExecutables == 0);
		} catch(Exception e) {
			LOGGER.log(Level.SEVERE,"SystemChecks.isUtilitiesExecutable() :: Exception while addUtilityMap() :: ", e);
		}
		LOGGER.log(Level.INFO, "SystemChecks.isUtilitiesExecutable() :: isAllUtilitiesExecutable :: {0}", isAllUtilitiesExecutable);
		return isAllUtilitiesExecutable;
	}	
		
	/**
	 * Replaces home/folderName/fileName with the copy under the patch's PreInstall folder, keeping
	 * the old content in StartupRestrict_bkp under the patch folder. Nothing happens unless both
	 * files exist. getPatchDir() is joined by plain concatenation, so it has to end with a
	 * separator. If writing the new content fails the backup is copied back; other errors are only
	 * logged.
	 */
	private void preInstallFileChanges(String folderName, String fileName) {
		Path patchPath = Paths.get(preCheckHandler.getPatchDir()+"PreInstall"+File.separator+folderName+File.separator+fileName);
		Path basePath = Paths.get(preCheckHandler.getHomeDir()+File.separator +folderName+File.separator+fileName);
		Path backupPath = Paths.get(preCheckHandler.getPatchDir()+"StartupRestrict_bkp"+File.separator+fileName);
		try {
			LOGGER.log(Level.INFO, "SystemChecks.preInstallFileChanges() :: base : {0} : patch : {1} : bck : {2}", new Object[] {basePath, patchPath, backupPath});
			if (!Files.exists(backupPath.getParent())) {
				LOGGER.log(Level.INFO, "SystemChecks.preInstallFileChanges() :: Going to create StartupRestrict_bkp directory");
				Files.createDirectories(backupPath.getParent());
			}
			if (Files.exists(basePath) && Files.exists(patchPath)) {
				// The backup is written before the base file is touched; if this copy throws, the
				// outer catch is reached and the base file stays unchanged.
				Files.copy(basePath, backupPath, StandardCopyOption.REPLACE_EXISTING);
				try {
					LOGGER.log(Level.INFO, "SystemChecks.preInstallFileChanges() :: Going to start file write");
					// Reading the patch file fully and writing its bytes replaces the base file's
					// content in place rather than moving the file.
					String fileContent = new String(Files.readAllBytes(patchPath), "UTF-8");
					Files.write(basePath, fileContent.getBytes("UTF-8"));
				} catch (IOException ex) {
					LOGGER.log(Level.SEVERE, "SystemChecks.preInstallFileChanges() :: error occurred during file write : Hence going to revert the backup file for startup handling : ", ex);
					Files.copy(backupPath, basePath, StandardCopyOption.REPLACE_EXISTING);
				}
				LOGGER.log(Level.INFO, "SystemChecks.preInstallFileChanges() :: Patch folder file copied");
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "SystemChecks.preInstallFileChanges() :: error occurred : ", e);
		}
	}
	
	/**
	 * Returns false when any file named in the patch's inf.xml for the current context is held
	 * open by another process, with the error set by getProcessMessage(). Only runs on Windows and
	 * can be turned off with skip.infxml.process.check. Unlike the other checks, exceptions are
	 * rethrown after logging, so they propagate out of invoke().
	 */
	@SuppressWarnings("unchecked")
	private boolean verifyProcessOfInfXmlFiles() {
		LOGGER.log(Level.INFO, "SystemChecks.verifyProcessOfInfXmlFiles() :: Going to verify process of files in inf.xml.");
		if (!preCheckHandler.isWindows()) {
			LOGGER.log(Level.INFO, "SystemChecks.verifyProcessOfInfXmlFiles() :: isWindows: {0} :: Skipping verifyProcessOfInfXmlFiles check.", preCheckHandler.isWindows());
			return true;
		}
		if(Boolean.getBoolean("skip.infxml.process.check")) {
			LOGGER.log(Level.WARNING, "SystemChecks.verifyProcessOfInfXmlFiles() :: skip.infxml.process.check = true :: Skipping verifyProcessOfInfXmlFiles check.");
			return true;
		}
		boolean isFilesAvailable = true;
		List filesInPPM = new ArrayList();
		try {
			// A health check reads inf.xml from the patch folder, an upgrade from home/Patch.
			Path infXmlPath = isHealthCheck ? Paths.get(preCheckHandler.getPatchDir(), "inf.xml")
					: Paths.get(preCheckHandler.getHomeDir(), "Patch", "inf.xml");
			XmlParser xmlParser = new XmlParser(infXmlPath.toString());
			// The context system property selects which context's file list is used; if it has no
			// entry, updateData is null and the next line throws.
			Object context = System.getProperty("context");
			UpdateData updateData = (UpdateData)xmlParser.getXmlData().getContextTable().get(context);
			Vector contextVector = updateData.getContextVector();
			for (int i = 0; i < contextVector.size(); ++i) {
				FileGroup fileGroup = (FileGroup) contextVector.get(i);
				Vector jarNameVector = fileGroup.getJarNameVector();
				
					// Jar names are always added; plain file names and deleted files are added
					// only for groups that list no jars.
					filesInPPM.addAll(new ArrayList<String>(jarNameVector));
					if (jarNameVector.isEmpty()) {
						Vector fileNameVector = fileGroup.getFileNameVector();
						filesInPPM.addAll(new ArrayList<String>(fileNameVector));

						Set deletedFiles = fileGroup.getDeletedFiles();
						filesInPPM.addAll(deletedFiles);
					}
			}
			
			// Files marked for delete across the whole context are added as well.
			Set filesMarkedForDelete = updateData.getFilesMarkedForDelete();
			filesInPPM.addAll(filesMarkedForDelete);
			
			LOGGER.log(Level.INFO, "SystemChecks.verifyProcessOfInfXmlFiles() :: List of files got from inf.xml :: {0}", filesInPPM);
			String errMsg = getProcessMessage(filesInPPM);
			if (!errMsg.isEmpty()) {
				isFilesAvailable = false;
			}
			return isFilesAvailable;
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE,"SystemChecks.verifyProcessOfInfXmlFiles() :: Exception occurred while checking process of files from Inf.xml ",e);
			throw e; 
		}
	}
	
	/**
	 * Returns the numbered list of other processes holding files that the patch will touch. An
	 * empty string means none were found. A process-listing failure sets error 1213 and adds a
	 * line for that file to the returned text.
	 */
	private String getProcessMessage(List filesInPPM) {
		// processMsg collects one numbered line per blocking process or failed lookup;
		// occupiedFileCount continues across files, so numbers run 1, 2, 3 over the whole list.
		String processMsg = "";
		long occupiedFileCount = 0;
		boolean errorInProcessfetch = false;
		// noOfCompleteRetry counts files whose retries were exhausted and is shared across files:
		// once it reaches retryLimit (ppm.listprocesses.retrylimit, default 5), each later file
		// that fails gives up at its first exception instead of retrying.
		long noOfCompleteRetry = 0;
		long retryLimit = Long.parseLong(System.getProperty("ppm.listprocesses.retrylimit", "5"));
		try {
			// This JVM's own process ID, used below so the upgrader's own handles never count as
			// blocking.
			int currentPid = Kernel32.INSTANCE.GetCurrentProcessId();
			// Entries are compared case-sensitively with the raw inf.xml path text, so they only
			// match entries written exactly this way, with forward slashes.
			String filesToIgnore[] = { "bin/OpManagerTrayIcon.exe", "bin/OpUtilsTrayIcon.exe",
					"bin/NetworkConfigurationManagerTrayIcon.exe", "bin/FirewallAnalyzerTrayIcon.exe",
					"bin/NetFlowAnalyzerTrayIcon.exe", "bin/OpManagerCentralTrayIcon.exe",
					"bin/OpManagerProbeTrayIcon.exe", "AppManager/bin/AppManagerTrayIcon.exe",
					"bin/OpManagerPlusCentralTrayIcon.exe", "bin/OpManagerPlusProbeTrayIcon.exe",
					"bin/NCMCentralTrayIcon.exe", "bin/NCMProbeTrayIcon.exe",
					"lib/AdventNetUpdateManagerInstaller.jar" };
			for (Object fileName : filesInPPM) {
				// inf.xml entries are paths relative to the home folder.
				File file = new File(preCheckHandler.getHomeDir() + File.separator + fileName.toString());
				if (file.isDirectory()) {
					LOGGER.log(Level.INFO, "SystemChecks.getProcessMessage() :: {0} is a directory, so skipping process check.", fileName);
					continue;
				}
				if(!file.exists() || StringUtils.equalsAny(fileName.toString(), filesToIgnore)) {
					LOGGER.log(Level.INFO, "SystemChecks.getProcessMessage() :: {0} file doesn't exist or present in ignore list, so skipping process check.", fileName);
					continue;
				}
				
				// Per file, up to 11 attempts (retryCount 0 to 10) are made, sleeping
				// retryInterval seconds (ppm.listprocesses.retryinterval, default 5) between them;
				// with defaults a file that keeps failing costs 10 sleeps, 50 seconds.
				int maxRetryCount = 10;
				long retryInterval = Long.parseLong(System.getProperty("ppm.listprocesses.retryinterval", "5"));
				boolean errorInCurrentProcessFetch = false;
				Set<NativeFileManager.Process> processes = new HashSet<>();
				retryloop: for (int retryCount = 0; retryCount <= maxRetryCount; retryCount++) {
					try {
						processes = NativeFileManager.getProcessesUsing(file.toPath());
						break retryloop;
					} catch (Exception ex) {
						LOGGER.log(Level.SEVERE, "SystemChecks.getProcessMessage() :: Exception occurred while getting the list of processes : ", ex);
						
						// Retries are allowed only while fewer than retryLimit files have
						// exhausted theirs.
						if(noOfCompleteRetry<retryLimit) {
							if (retryCount == maxRetryCount) {
								noOfCompleteRetry++;
								LOGGER.log(Level.SEVERE, "SystemChecks.getProcessMessage() :: Maximum retry count reached.. Going to exit retry process to get the list of processes.");
								errorInCurrentProcessFetch = true;
								errorInProcessfetch = true;
								break retryloop;
							} else {
								LOGGER.log(Level.SEVERE, "SystemChecks.getProcessMessage() :: Going to retry again to get the list of processes.. Going to sleep for {0} sec. Process attempt :: {1} / {2} ", new Object[] { retryInterval, retryCount+1, maxRetryCount});
								try {
									Thread.sleep(retryInterval * 1000);
								} catch (Exception e) {
									LOGGER.log(Level.SEVERE, "SystemChecks.getProcessMessage() :: Exception occurred while executing thread sleep.", e);
								}
							}
						} else {
							LOGGER.log(Level.SEVERE, "SystemChecks.getProcessMessage() :: Maximum retry limit has been reached.. Skipping retry process for upcoming files.");
							errorInCurrentProcessFetch = true;
							errorInProcessfetch = true;
							break retryloop;
						}
					}
				}
				// A failed lookup is reported as its own numbered line, such as 1. lib/a.jar - An
				// Error has occurred..., instead of listing processes.
				if (errorInCurrentProcessFetch) {
					++occupiedFileCount;
					processMsg += occupiedFileCount + ". " + fileName + " - An Error has occurred while trying to fetch the list of processes.\n";
					LOGGER.log(Level.INFO,"{0}. {1} - An Error has occurred while trying to fetch the list of processes.", new Object[] { occupiedFileCount, fileName });
				} else if (!processes.isEmpty()) {
					for (NativeFileManager.Process process : processes) {
						// Each other process holding the file adds a line such as 2. lib/a.jar -
						// name.exe. Process id = 4321.
						if (process.pid() != currentPid) {
							++occupiedFileCount;
							processMsg += occupiedFileCount + ". " + fileName + " - " + process.name()+ ". Process id = " + process.pid() + "\n";
							LOGGER.log(Level.INFO, "{0}. {1} - {2}. Process id = {3}",new Object[] { occupiedFileCount, fileName, process.name(), process.pid() });
						}
					}
				}
			}
			// A lookup failure sets error 1213 even when other files found blocking processes;
			// error 1209 with the list is used only when every lookup succeeded. The returned text
			// includes both kinds of lines either way.
			if(errorInProcessfetch) {
				preCheckErrorObject = preCheckErrorHandler.getError("1213").setSolutionParams(preCheckHandler.getHomeDir());
				preCheckErrorObject = preCheckErrorObject.setHealthCheckSolutionParams(preCheckHandler.getHomeDir());
			} else if (!processMsg.isEmpty()) {
				preCheckErrorObject = preCheckErrorHandler.getError("1209").setErrorParams(processMsg).setSolutionParams(preCheckHandler.getHomeDir());
				preCheckErrorObject = preCheckErrorObject.setHealthCheckErrorParams(processMsg);
			}
		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE, "SystemChecks.getProcessMessage() :: Exception occurred while checking process ",ex);
			throw ex;
		}
		return processMsg;
	}
	
	/**
	 * On Windows during an upgrade health check, checks that the product is registered as a
	 * Windows service whose ImagePath points at bin/wrapper.exe; otherwise, or with
	 * skip.service.installed.pre.check, it passes. The service name comes from
	 * wrapper.ntservice.name in the wrapper configuration. Any exception leaves the result false,
	 * and a false result sets error 1215 with the service name, which stays empty if the key was
	 * not found.
	 */
	private boolean isProductInstalledAsService() {
		if (!(preCheckHandler.isWindows() && SHCConstants.IS_UPGRADE_SHC)) {
			LOGGER.log(Level.INFO, "SystemChecks.isProductInstalledAsService() :: Returning true as the current server is linux or not from upgrade health check");
			return true;
		}
		if (Boolean.getBoolean("skip.service.installed.pre.check")) {
			LOGGER.log(Level.WARNING, "SystemChecks.isProductInstalledAsService() :: Returning true as the skip property is enabled");
			return true;
		}
		String serviceName = "";
		String binFolderPath = "";
		boolean isServiceInstalledForWindows = false;
		try {
			binFolderPath = new File(FileConstants.BIN_DIR).getCanonicalPath();
			// Only the first uncommented line starting with the key is used.
			try (BufferedReader buffer = new BufferedReader(new FileReader(FileConstants.WRAPPER_CONF_FILE))) {
				String line, serviceNameKey = "wrapper.ntservice.name";
				while ((line = buffer.readLine()) != null) {
					if (!line.trim().startsWith("#")) {
						LOGGER.log(Level.INFO, "SystemChecks.isProductInstalledAsService() :: validating the line [ {0} ]", line.trim());
						if (line.trim().startsWith(serviceNameKey)) {
							// The value starts one character after the key, skipping the '=':
							// wrapper.ntservice.name=MySvc yields MySvc, so the key must be
							// followed directly by '='.
							serviceName = line.trim().substring(line.trim().indexOf(serviceNameKey) + serviceNameKey.length() + 1);
							break;
						}
					}
				}
			}
			String registryKey = "SYSTEM\\CurrentControlSet\\Services\\" + serviceName;
			LOGGER.log(Level.INFO, "SystemChecks.isProductInstalledAsService() :: serviceName [ {0} ]", serviceName);
			// The service is accepted only if HKLM holds its key and the ImagePath value contains
			// the canonical path of wrapper.exe; BIN_DIR is joined to the name by plain
			// concatenation.
			if (Advapi32Util.registryKeyExists(WinReg.HKEY_LOCAL_MACHINE, registryKey)) {
				String imagePath = Advapi32Util.registryGetStringValue(WinReg.HKEY_LOCAL_MACHINE, registryKey,"ImagePath");
				LOGGER.log(Level.INFO, "SystemChecks.isProductInstalledAsService() :: imagePath [ {0} ]", imagePath);
				String wrapperExePath = new File(FileConstants.BIN_DIR + "wrapper.exe").getCanonicalPath();
				if (imagePath.contains(wrapperExePath)) {
					isServiceInstalledForWindows = true;
				}
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "SystemChecks.isProductInstalledAsService() :: Exception occurred while checking if the product is installed as service ", e);
		}
		if (!isServiceInstalledForWindows) {
			preCheckErrorObject = preCheckErrorHandler.getError("1215").setErrorParams(serviceName)
					.setSolutionParams(binFolderPath, serviceName, preCheckHandler.getHomeDir());
			preCheckErrorObject = preCheckErrorObject.setHealthCheckErrorParams(serviceName)
					.setHealthCheckSolutionParams(binFolderPath, serviceName);
		}
		LOGGER.log(Level.INFO, "SystemChecks.isProductInstalledAsService() :: isServiceInstalledForWindows [ {0} ]", isServiceInstalledForWindows);
		return isServiceInstalledForWindows;
	}
	
	/**
	 * Adds utility and its command to utilityMapList only if, for every i, criteriaIntArrList[i]
	 * indexed by the configMap value for criteriaList[i] is 1. On Linux (os 1) with the bundled
	 * database (dbtype 0), find.exe reads {1,0}[1] = 0 and is dropped, while gettimezone reads
	 * {0,1}[1] = 1 and {1,0,0}[0] = 1 and is kept. Mismatched array counts throw, and a config
	 * value beyond an array's length throws ArrayIndexOutOfBoundsException.
	 */
	private void addUtilityMap(List<Map<String, Object>> utilityMapList, Map<String, Integer> configMap, String utility, List<String> command, String criteriaList[], Integer[]... criteriaIntArrList) throws Exception { //No I18N
		int criteriaSize = criteriaIntArrList.length;
		if(criteriaSize != criteriaList.length) {
			throw new Exception("criteriaIntArrList and criteriaList length mismatch"); //No I18N
		}
		
		boolean executable = true;
		int executeCode=-1;
		for(int i=0; i<criteriaSize; ++i) {
			executeCode = criteriaIntArrList[i][configMap.get(criteriaList[i])];
			executable &= (executeCode==1);
		}
		if(executable) {
			Map<String, Object> utilityMap = new HashMap<String, Object>();
			utilityMap.put("utility", utility);  //No I18N
			utilityMap.put("command", command);  //No I18N
			utilityMapList.add(utilityMap);
		}
	}
	
	/**
	 * Delegates to the common utility; on failure error 1214 is set without parameters.
	 */
	private boolean isColdStartSuccessful() {
		boolean status = ExePpmCommonUtil.getInstance().isColdStartSuccessful(false);
		if(!status) {
			preCheckErrorObject = preCheckErrorHandler.getError("1214");
		}
		LOGGER.log(Level.INFO, "SystemChecks.isColdStartSuccessful() :: Product cold started invoked :: {0}", status);
		return status;
	}
	
	/**
	 * Reads DBName and StartDBServer from conf/Persistence/persistence-configurations.xml:
	 * postgres gives 1, or 0 when StartDBServer is true, and mssql gives 2, both names compared
	 * ignoring case. Any other name, a missing value or a parse error leaves -1, and the method
	 * then throws, which makes isUtilitiesExecutable() fail.
	 */
	private int getDBType() throws Exception {
		int dbtype = -1;
		try {
			Path confFilePath = Paths.get(preCheckHandler.getHomeDir(), "conf", "Persistence",
					"persistence-configurations.xml");
			ConfigurationParser cp = new ConfigurationParser(confFilePath.toString());
			String dbName = cp.getConfigurationValue("DBName");
			boolean startDBServer = Boolean.parseBoolean(cp.getConfigurationValue("StartDBServer")); // No i18N
			LOGGER.log(Level.INFO, "SystemChecks.getDBType() :: dbName :: {0}, startDBServer :: {1}", new Object[] {dbName, startDBServer});
			if (dbName.equalsIgnoreCase("postgres")) {
				dbtype = 1;
				if (startDBServer) {
					dbtype = 0;
				}
			} else if (dbName.equalsIgnoreCase("mssql")) {
				dbtype = 2;
			}
		} catch(Exception e) {
			LOGGER.log(Level.SEVERE, "SystemChecks.getDBType() :: Exception occurred while trying to check database type ", e);
		}
		if(dbtype == -1) {
			throw new Exception("SystemChecks.getDBType() :: Unsupported DB type configured");
		}
		return dbtype;
	}
	/**
	 * Overwrites the lock file with just the ID, no newline; failures are only logged, so the file
	 * may stay empty, which isAnotherUpgradeInProgress() later rejects as not matching the digit
	 * pattern.
	 */
	private void writeProcessIdToFile(String filePath, String processID) {
		LOGGER.log(Level.INFO, "SystemChecks.writeProcessIdToFile() :: Going to write process ID : {0} to the file : {1}", new Object[] {processID, filePath});
		try (FileWriter writer = new FileWriter(filePath)) {
			writer.write(processID);
			LOGGER.log(Level.INFO, "SystemChecks.writeProcessIdToFile() :: Process ID is written successfully..");	
		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE, "SystemChecks.writeProcessIdToFile() :: Exception occurred while writing process ID : ", ex);
		}
	}

	/**
	 * Asks the OS whether processID is running, with tasklist filtered on the PID on Windows and
	 * ps -p elsewhere, and answers true when the command output contains the ID text. Any
	 * exception answers false, which lets a stale lock be taken over.
	 */
	private boolean isActiveProcess(String processID) {
		Process process = null;
		try {
			List<String> processCheckCommand = new ArrayList<>();
			if (preCheckHandler.isWindows()) {
				processCheckCommand.add(FileConstants.WIN_SYS_ROOT + "tasklist.exe");
				processCheckCommand.add("/FI");
				processCheckCommand.add("\"PID eq " + processID + "\"");
			} else {
				processCheckCommand.add("ps");
				processCheckCommand.add("-p");
				processCheckCommand.add(processID);
			}
			ProcessBuilder processBuilder = new ProcessBuilder(processCheckCommand);
			LOGGER.log(Level.INFO, "SystemChecks.isActiveProcess() :: isWindows : {0} , Command to be executed : {1}", new Object[] {preCheckHandler.isWindows(), processCheckCommand});
			process = processBuilder.start();
			// Output is read only after the wait of up to 60 seconds; destroy in finally ends the
			// command if it is still running.
			process.waitFor(60, TimeUnit.SECONDS);
			StringBuilder processOutputBuilder = new StringBuilder();
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
				String line;
				while ((line = reader.readLine()) != null) {
					processOutputBuilder.append(line).append("\n");
				}
			}
			String processOutput = processOutputBuilder.toString();
			LOGGER.log(Level.INFO, "SystemChecks.isActiveProcess() :: Command output : {0}", processOutput);
			// A plain substring test over the whole output, so the ID appearing anywhere in it
			// counts as active.
			boolean isActiveProcess = processOutput.contains(processID);
			LOGGER.log(Level.INFO, "SystemChecks.isActiveProcess() :: isActiveProcess : {0}", isActiveProcess);
			return isActiveProcess;
		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE, "SystemChecks.isActiveProcess() :: Exception occurred while checking the status of process ID : ", ex);
			return false;
		} finally {
			if (process != null) {
				process.destroy();
			}
		}
	}
	
	/**
	 * Asks the user to confirm before the collector-to-central data sync starts, only when
	 * BaseBuildNumber is below 128511 and isNFAEECentral() is true. With the mode system property
	 * true a Swing dialog is shown, otherwise the console asks for input; choosing to install
	 * later sets error 1216 and returns false. Any exception, such as a missing BaseBuildNumber or
	 * no console input, is logged and answers true.
	 */
	public boolean nfaDESyncConfirmation() {
		try {
			Long baseBuildNumber = Long.valueOf(System.getProperty("BaseBuildNumber"));
			if(baseBuildNumber >= 128511) {
				LOGGER.log(Level.INFO, "SystemChecks.nfaDESyncConfirmation() : The current build version is {0}, Skipping the nfaDEIDMigrationCheck() check", baseBuildNumber);
				return true;
			}
			if(!preCheckHandler.isNFAEECentral()) {
				LOGGER.log(Level.INFO, "SystemChecks.nfaDESyncConfirmation() : This installation is not NFAEE Central, Skipping the nfaDEIDMigrationCheck() check");
				return true;
			}
			String message = "The Collector(s) to Central data synchronization process will begin after applying this PPM to both the Central Server and the Collectors, followed by a restart.\n" +
                    "During synchronization, the Central Server service will restart few times based on communication with the Collectors.";
        	String popup = "\nDo you want to proceed now?";
        	if (Boolean.getBoolean("mode")) {
                Object[] options = {"Install Later", "Proceed Now"};
                // Option index 0 is Install Later and index 1, the default, is Proceed Now; the
                // return value is the chosen index, so YES_OPTION (0) means later, while closing
                // the dialog returns CLOSED_OPTION (-1), which proceeds.
                int choice = JOptionPane.showOptionDialog(null, message + popup, "Service Restart Confirmation", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[1]);
                LOGGER.log(Level.INFO, "SystemChecks.nfaDESyncConfirmation() : NFADE Data Sync Confirmation option from user :: {0}", (choice == JOptionPane.YES_OPTION) ? "Install Later" : "Proceed Now");
                if (choice == JOptionPane.YES_OPTION) {
                	preCheckErrorObject =  preCheckErrorHandler.getError("1216").setSolutionParams(preCheckHandler.getHomeDir());
                    return false;
                }
            } else {
            	String option = "\n\nEnter 1 if you wish to proceed now.\n"
            			+ "Enter any other value if you wish to upgrade later.\n\n";
            	String consoleMessage=message+option+"Please enter your choice : ";
            	ConsoleOut.println("\n\n**************************************************************************************");
                ConsoleOut.print(consoleMessage);
                // Closing this Scanner would also close System.in, so it is left open.
                Scanner scanner = new Scanner(System.in);
                String choice = scanner.nextLine();
                ConsoleOut.println("\n**************************************************************************************\n");
                LOGGER.log(Level.INFO, "SystemChecks.nfaDESyncConfirmation() : NFADE Data Sync confirmation from user :: {0}",
                        choice);
                // Only the exact text 1, after trimming, proceeds; an empty line or 01 means
                // install later.
                if (!("1".equals(choice.trim()))) {
                	preCheckErrorObject =  preCheckErrorHandler.getError("1216").setSolutionParams(preCheckHandler.getHomeDir());
                    return false;
                }
            }
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "SystemChecks.nfaDESyncConfirmation() : Error occurred.", e);
		}
		return true;
	}
}
