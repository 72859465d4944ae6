/*
 * Command-line cleanup for a server install, run through main, then getInstance, then init. The
 * singleton constructor fixes the shared static state: the server home, a Windows flag, FIPS mode
 * and the list of jars that are never deleted. Each later step relies on this state. With no
 * special argument, init deletes jar and zip files under classes, lib and WEB-INF that the conf
 * jarfiles.txt or zipfiles.txt lists do not name. With -UpgradePreCleanup, it instead moves
 * lib/fix subfolders, and any subfolders not allowed by ClassesLibSubDir.properties, into one
 * timestamped folder under Patch/CustomPatches.
 */
package com.adventnet.me.opmanager.cleanup;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CleanUpUtil {

	private static CleanUpUtil cleanUpUtil = null;
	private static boolean isWindows = false;
	/**
	 * Holds the working directory plus a separator until the constructor trims it to the part
	 * before the bin segment. Static members read the trimmed value only after getInstance has
	 * run.
	 */
	private static String serverHome = System.getProperty("user.dir") + File.separator;
	private static List<String> jarFilesToRetain = new ArrayList<>();
	/**
	 * This instance initializer runs before the constructor body, so the logger already exists
	 * when logCurrentBuildNumber runs.
	 */
	private Logger logger = CleanUpLogger.getInstance().getLogger();
	private static boolean isFIPSModeEnabled = false;

	private CleanUpUtil() {
		// The Windows flag is read by fileToSet to convert list entries to backslash paths.
		isWindows = (System.getProperty("os.name").trim().toLowerCase(Locale.ENGLISH).indexOf("windows") >= 0);
		serverHome = serverHome.substring(0, serverHome.indexOf(File.separator + "bin" + File.separator));
		logCurrentBuildNumber();
		// Retained entries are paths relative to the server home, in the same form that listFiles
		// produces, so compareFileList can match them directly.
		jarFilesToRetain.add("classes" + File.separator + "cryptix-jce-provider.jar");
		File fipsWrapperConf = new File(
				serverHome + File.separator + "conf" + File.separator + "fips_wrapper.conf");
		// The mere presence of conf/fips_wrapper.conf switches on FIPS mode. That adds the three
		// FIPS jars to the retain list and shields lib/fips from folder moves.
		isFIPSModeEnabled = fipsWrapperConf.exists();
		if (isFIPSModeEnabled) {
			jarFilesToRetain.add("lib" + File.separator + "fips" + File.separator + "bc-fips.jar");
			jarFilesToRetain.add("lib" + File.separator + "fips" + File.separator + "bcpkix-fips.jar");
			jarFilesToRetain.add("lib" + File.separator + "fips" + File.separator + "bctls-fips.jar");
		}
	}

	public static synchronized CleanUpUtil getInstance() {
		if (cleanUpUtil == null) {
			cleanUpUtil = new CleanUpUtil();
		}
		return cleanUpUtil;
	}

	protected void init(String[] args) {
		// Only a single argument equal to -UpgradePreCleanup selects the upgrade path. No
		// arguments, null or any other arguments run jar removal.
		if (args != null && args.length == 1 && args[0] != null && args[0].equals("-UpgradePreCleanup")) {
			logger.log(Level.INFO, "CleanUpUtil.init() :: Going to perform Upgrade pre cleanup changes.");
			upgradePreCleanup();
		} else {
			removeJarList();
		}
	}

	private void logCurrentBuildNumber() {

		int buildNumber = 0;
		String fileName = serverHome + File.separator + "html" + File.separator + "About.properties";
		Properties prop = new Properties();

		try {
			try (FileInputStream fileInputStream = new FileInputStream(new File(fileName))) {
				prop.load(fileInputStream);

				final String buildNo = prop.getProperty("BUILD_NUMBER");

				// A missing file or a missing or non-numeric BUILD_NUMBER throws here. The catch
				// then logs it and the value reported stays 0.
				buildNumber = Integer.parseInt(buildNo);

			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "CleanUpUtil.getCurrentBuildNumber() :: Exception occured on getCurrentBuildNumber ",
					e);
		}

		logger.log(Level.INFO, "CleanUpUtil.logCurrentBuildNumber() :: buildNumber ::: [ {0} ]", buildNumber);

	}

	private void removeJarList() {
		logger.log(Level.INFO, "CleanUpUtil.removeJarList() :: Entered into removeJarList");
		logger.log(Level.INFO, "CleanUpUtil.removeJarList() :: Jar files that will be retained {0}", jarFilesToRetain);
		String[] jarDirName = { serverHome + File.separator + "classes", serverHome + File.separator + "lib",
				serverHome + File.separator + "WEB-INF" };
		String[] extensions = { ".jar", ".zip" };
		for (String extension : extensions) {

			// extension.substring(1) drops the dot, so .jar reads conf/jarfiles.txt and .zip reads
			// conf/zipfiles.txt.
			File listFile = new File(serverHome + File.separator + "conf" + File.separator + extension.substring(1) + "files.txt");

			logger.log(Level.INFO, "CleanUpUtil.removeJarList() :: Going to check for file {0}",
					listFile.getAbsolutePath());

			if (listFile.exists()) {
				logger.log(Level.INFO, "CleanUpUtil.removeJarList() :: File {0} exist", listFile.getAbsolutePath());
				final HashSet<String> fileListFromFolder = fileFromFolder(jarDirName, extension);
				final HashSet<String> fileListFromBuild = fileToSet(listFile.getAbsolutePath());

				logger.log(Level.INFO, "CleanUpUtil.removeJarList() :: {0} fileListFromFolder :: {1}",
						new Object[] { extension, fileListFromFolder });

				logger.log(Level.INFO, "CleanUpUtil.removeJarList() :: {0} fileListFromBuild :: {1}",
						new Object[] { extension, fileListFromBuild });

				// Nothing is deleted if no files were found on disk, or if the list could not be
				// read (fileToSet returns null). An unreadable list therefore never causes every
				// file to be treated as extra.
				if (!fileListFromFolder.isEmpty() && fileListFromBuild != null) {
					compareFileList(fileListFromFolder, fileListFromBuild);
				}

				// The list file is deleted even when the comparison was skipped. A later run then
				// does nothing for that extension until a new list is supplied.
				logger.log(Level.INFO, "CleanUpUtil.removeJarList() :: File {0} delete status {1}",
						new Object[] { listFile.getAbsolutePath(), listFile.delete() });

			} else {
				logger.log(Level.INFO, "CleanUpUtil.removeJarList() :: File {0} does not exist",
						listFile.getAbsolutePath());
			}

		}
		logger.log(Level.INFO, "CleanUpUtil.removeJarList() :: Returning from removeJarList");
		logger.log(Level.INFO,
				"----------------------------------------------------------------------------------------------------------------------");

	}

	private HashSet<String> fileFromFolder(String[] folderDirName, String extension) {
		final HashSet<String> fileList = new HashSet<String>();
		try {

			for (int i = 0; i < folderDirName.length; i++) {

				final String folderName = folderDirName[i];

				File folder = new File(folderName);

				// Only one level of subdirectories below each base folder is scanned, plus the
				// base folder itself. Deeper files are never collected.
				File[] subDirectories = folder.listFiles(File::isDirectory);
				// listFiles returns null for a missing base folder, which is then skipped.
				if (subDirectories == null) {
					continue;
				}
				for (File dir : subDirectories) {

					// The test checks the whole absolute path, so any path segment that contains
					// fix, including one in the server home, leaves that subdirectory out.
					if (!dir.getAbsolutePath().contains("fix")) {
						listFiles(dir, fileList, extension);
					}
				}

				listFiles(folder, fileList, extension);

			}

		} catch (Exception e) {

			logger.log(Level.SEVERE, "CleanUpUtil.fileFromFolder() :: Exception occured on fileFromFolder ", e);

		}

		return fileList;
	}

	private HashSet<String> fileToSet(String fileName) {

		final HashSet<String> fileList = new HashSet<String>();
		String line = null;
		try (BufferedReader br = new BufferedReader(new FileReader(fileName))) {

			while ((line = br.readLine()) != null) {
				if (isWindows) {
					// List entries use forward slashes; on Windows they become backslashes so they
					// match paths taken from File. The regex replacement \\\\ yields one
					// backslash.
					line = line.replaceAll("/", "\\\\");
				}
				fileList.add(line);
			}

		} catch (Exception e) {

			logger.log(Level.SEVERE, "CleanUpUtil.fileToSet() :: Exception occured on fileToSet ", e);
			// Returning null instead of a partial set tells removeJarList to skip deletion for
			// this list.
			return null;

		}

		return fileList;

	}

	private void listFiles(final File folder, final HashSet<String> fileList, final String extension) {

		File[] files = folder.listFiles(new FilenameFilter() {

			@Override
			public boolean accept(File dir, String name) {
				// The match ignores case only on the name side, since the extensions passed in are
				// already lowercase.
				return name.toLowerCase().endsWith(extension);
			}

		});

		for (final File file : files) {
			// Removing the server home length plus one separator gives a relative path, e.g.
			// /srv/app/lib/a.jar becomes lib/a.jar.
			fileList.add(file.getAbsolutePath().substring(serverHome.length() + 1));
		}

	}

	private void compareFileList(final HashSet<String> hashSetBase, final HashSet<String> hashSetComparator) {

		for (final String file : hashSetBase) {
			// A file is deleted only when it is found on disk but is in neither the build list nor
			// the retain list. Duplicates cannot occur because both are sets.
			if (!hashSetComparator.contains(file) && !jarFilesToRetain.contains(file)) {
				final File sourceFile = new File(serverHome + File.separator + file);
				if (sourceFile.delete()) {
					logger.log(Level.INFO, "CleanUpUtil.compareFileList() :: Deleted file ::: [ {0} ] ",
							sourceFile.getAbsolutePath());
				} else {
					logger.log(Level.INFO,
							"CleanUpUtil.compareFileList() :: Unable to delete file ::: [ {0} ] Trying to delete file on exit ",
							sourceFile.getAbsolutePath());
					// A failed delete, such as a locked file, is retried when the JVM exits.
					sourceFile.deleteOnExit();
				}
			}
		}
	}

	private void upgradePreCleanup() {
		File fixDir = new File(serverHome + File.separator + "lib" + File.separator + "fix");
		SimpleDateFormat sdf = new SimpleDateFormat("dd_MMM_yyyy_HH_mm_ss");
		// One timestamp, taken once, is shared by every move in this run, so all moved folders end
		// up under the same Patch/CustomPatches/<timestamp> folder.
		String currDate = sdf.format(new Date(System.currentTimeMillis())).toString();
		if (fixDir.exists() && fixDir.isDirectory()) {
			File[] fileList = fixDir.listFiles();
			for (File file : fileList) {
				if (file.exists() && file.isDirectory()) {
					// Each subdirectory of lib/fix ends up at
					// Patch/CustomPatches/<timestamp>/lib/fix/<name>. Plain files in lib/fix stay
					// where they are.
					if (!moveDirectory(file.getAbsolutePath(), serverHome + File.separator + "Patch" + File.separator
							+ "CustomPatches" + File.separator + currDate + File.separator + "lib" + File.separator + "fix")) {
						logger.log(Level.SEVERE,
								"CleanUpUtil.upgradePreCleanup() :: Failed to move {0} folder under Patch directory ",
								file.getName());
					}
				}
			}
		}
		File classLibProps = new File(
				serverHome + File.separator + "conf" + File.separator + "ClassesLibSubDir.properties");
		if (classLibProps.exists()) {
			try (FileInputStream input = new FileInputStream(classLibProps)) {
				java.util.Properties props = new java.util.Properties();
				props.load(input);
				// Each key is a directory relative to the server home. Its value is a
				// comma-separated list of subfolder names that may stay there. Only the whole
				// value is trimmed.
				for (String key : props.stringPropertyNames()) {
					String value = props.getProperty(key);
					List<String> foldersList = new ArrayList<String>(Arrays.asList(value.trim().split(",")));
					checkAndMoveExcessFolders(key, foldersList, currDate);
				}
			} catch (IOException e) {
				logger.log(Level.SEVERE,
						"CleanUpUtil.upgradePreCleanup() :: Exception occured on while trying to clean additional directories ",
						e);
			}
		}
	}

	private boolean moveDirectory(String source, String destination) {
		try {
			File dst = new File(destination);
			if (!dst.exists()) {
				// The destination is created as the parent folder. The source keeps its own name
				// inside it through dest.resolve.
				dst.mkdirs();
			}
			Path src = Paths.get(source);
			Path dest = Paths.get(destination);
			// Files.move fails if the target name already exists, and the catch then returns false
			// so the caller can log the folder.
			Files.move(src, dest.resolve(src.getFileName()));
			return true;
		} catch (Exception e) {
			logger.log(Level.SEVERE, "CleanUpUtil.moveDirectory() :: Exception occured while trying to move directory ",
					e);
			return false;
		}
	}

	private void checkAndMoveExcessFolders(String directory, List<String> foldersList, String currDate) {
		File keydir = new File(serverHome + File.separator + directory);
		if (keydir.exists() && keydir.isDirectory()) {
			List<String> directoryToExclude = new ArrayList<String>();
			// lib/fix is excluded because the first half of upgradePreCleanup already handled it.
			// lib/fips is excluded under FIPS so the FIPS jars stay in place. Both are compared as
			// absolute paths built from the server home.
			directoryToExclude.add(serverHome + File.separator + "lib" + File.separator + "fix");
			if (isFIPSModeEnabled) {
				directoryToExclude.add(serverHome + File.separator + "lib" + File.separator + "fips");
			}
			File[] fileList = keydir.listFiles();
			for (File file : fileList) {
				// Only directories that are neither allowed by the properties list nor excluded
				// are moved. Plain files are never touched.
				if (file.isDirectory() && !foldersList.contains(file.getName())
						&& !directoryToExclude.contains(file.getAbsolutePath())) {
					if (!moveDirectory(file.getAbsolutePath(), serverHome + File.separator + "Patch" + File.separator
							+ "CustomPatches" + File.separator + currDate + File.separator + directory)) {
						logger.log(Level.SEVERE,
								"CleanUpUtil.checkAndMoveExcessFolders() :: Failed to move {0} folder under Patch directory ",
								file.getName());
					}
				}
			}
		} else {
			logger.log(Level.SEVERE, "CleanUpUtil.checkAndMoveExcessFolders() :: {0} does not exists or not a directory",
					directory);
		}
	}

	public static void main(String[] args) {

		// getInstance must come first so that the server home and the retain list are set before
		// init uses them.
		getInstance().init(args);

	}
}
