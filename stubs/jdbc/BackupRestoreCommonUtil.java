// Stand-in for the database backup tool's shared helper (jdbc.BackupRestoreCommonUtil): the product files a backup carries,
// archive zipping, property files, and the checks a restore makes against the running installation.
package jdbc;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.operations.util.OpmPostInvocationUtil;
import com.adventnet.nms.util.FileConstants;
import com.adventnet.nms.util.NmsUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;

public class BackupRestoreCommonUtil {
	private static final Logger LOGGER = Logger.getLogger(BackupRestoreCommonUtil.class.getName());
	private static final BackupRestoreCommonUtil INSTANCE = new BackupRestoreCommonUtil();
	/** A backup older than this asks for confirmation before it is restored. */
	private static final long OLD_BACKUP_AGE_MS = TimeUnit.DAYS.toMillis(90);
	/** Settings under the server home that a backup carries and a restore puts back (paths relative to it). */
	private static final List<String> CONF_FILES = Arrays.asList("conf/polling.conf", "conf/threshold.conf", "conf/SnmpPolling.properties", "conf/startup.conf");
	private static final List<String> NCM_FILES = Arrays.asList("conf/ncm");
	/** Entries of conf/OpManager that ship with every build (data-object XMLs) and are not carried by a backup. */
	private static final List<String> CONF_DIR_EXCLUDES = Arrays.asList("do");

	public static BackupRestoreCommonUtil getInstance() {
		return INSTANCE;
	}

	/** False while the PostgreSQL data migration of an upgrade is pending (pg.migration.applicable). */
	public boolean isPGMigrationCompleted() {
		return !Boolean.getBoolean("pg.migration.applicable");
	}

	/** The properties of the file; an exception when it cannot be read. */
	public Properties loadPropertyFile(String fileName) throws IOException {
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(fileName)) {
			p.load(in);
		}
		return p;
	}

	/** The settings a backup stages (relative to the server home); a new list the caller may extend. */
	public List<String> getBackupFiles() {
		return new ArrayList<>(CONF_FILES);
	}

	/** The settings a restore puts back (relative to the server home). */
	public List<String> getFilesToRestore() {
		return new ArrayList<>(CONF_FILES);
	}

	/** The configuration-management files (relative to the server home). */
	public List<String> getNCMFiles() {
		return new ArrayList<>(NCM_FILES);
	}

	public List<String> getExcludeFileListForConfDir() {
		return new ArrayList<>(CONF_DIR_EXCLUDES);
	}

	/** Copies this probe's tray-icon programs (bin/*TrayIcon-<probe>.exe) into backupDir/bin. */
	public void copyProbeTrayIconToBackupDir(String backupDir) throws IOException {
		String probeName = getProbeNameFromDB();
		if (probeName == null) {
			return;
		}
		for (String exe : trayIconNames(probeName)) {
			File src = new File(FileConstants.BIN_DIR + exe);
			if (src.exists()) {
				File dest = new File(backupDir + File.separator + "bin", exe);
				dest.getParentFile().mkdirs();
				Files.copy(src.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}

	private static List<String> trayIconNames(String probeName) {
		return Arrays.asList("OpManagerProbeTrayIcon-" + probeName + ".exe", "OpManagerPlusProbeTrayIcon-" + probeName + ".exe"); //No I18N
	}

	/** The name of this probe (its region id), or null. */
	public String getProbeNameFromDB() {
		try {
			return OpmPostInvocationUtil.getProbeName();
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Cannot read the probe name", e);
			return null;
		}
	}

	/**
	 * Adds the files and folders (absolute paths under baseDir) to the zip, entries named relative to baseDir and
	 * skipping names in excludeList; append keeps the zip's present entries. Password-protected archives are not
	 * written (java.util.zip has no encryption): a password fails the call.
	 */
	public boolean zipFile(File zip, File baseDir, List<String> files, String password, List<String> excludeList, boolean append) {
		if (password != null && !password.isEmpty()) {
			LOGGER.log(Level.SEVERE, "Password-protected archives are not supported");
			return false;
		}
		if (!append) {
			zip.delete();
		}
		Map<String, String> env = new HashMap<>();
		env.put("create", "true");
		try (FileSystem zfs = FileSystems.newFileSystem(URI.create("jar:" + zip.toURI()), env)) {
			Path base = baseDir.getAbsoluteFile().toPath();
			for (String name : files) {
				Path src = new File(name).getAbsoluteFile().toPath();
				try (Stream<Path> walk = Files.walk(src)) {
					for (Path p : (Iterable<Path>) walk::iterator) {
						if (excludeList != null && excludeList.contains(p.getFileName().toString())) {
							continue;
						}
						Path target = zfs.getPath(base.relativize(p).toString().replace(File.separatorChar, '/'));
						if (Files.isDirectory(p)) {
							Files.createDirectories(target);
						} else {
							if (target.getParent() != null) {
								Files.createDirectories(target.getParent());
							}
							Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
						}
					}
				}
			}
			return true;
		} catch (IOException | RuntimeException e) {
			LOGGER.log(Level.SEVERE, "Cannot zip into " + zip, e);
			return false;
		}
	}

	/** Runs the command in the folder and waits; returns its exit code (-1 when it cannot run). */
	public int runCommand(List<String> command, String dir) {
		try {
			Process p = new ProcessBuilder(command).directory(new File(dir)).redirectErrorStream(true).start();
			String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			int rc = p.waitFor();
			LOGGER.log(Level.INFO, "{0} exited with {1}: {2}", new Object[] {command, rc, out});
			return rc;
		} catch (IOException e) {
			LOGGER.log(Level.SEVERE, "Cannot run " + command, e);
			return -1;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return -1;
		}
	}

	/** A backup older than 90 days (or of unknown age) is restored only when the user answers "y" on the console. */
	public boolean getOldBackUpConfirmation(long backupTime, String edition) throws IOException {
		if (backupTime >= 0 && System.currentTimeMillis() - backupTime <= OLD_BACKUP_AGE_MS) {
			return true;
		}
		System.out.println("The backup (" + edition + " edition) is older than 90 days. Restore it? [y/n]"); //No I18N
		String answer = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)).readLine();
		return answer != null && answer.trim().equalsIgnoreCase("y");
	}

	/** Whether the backup's html/About.properties (under backupDir) names the build of this installation. */
	public boolean checkVersion(String backupDir) throws IOException {
		return Objects.equals(buildNumber(new File(backupDir + File.separator + "html" + File.separator + "About.properties")),
				buildNumber(new File(FileConstants.ABOUT_PROPERTIES)));
	}

	private String buildNumber(File about) throws IOException {
		return about.exists() ? loadPropertyFile(about.getPath()).getProperty("buildnumber") : null;
	}

	/** Whether the backup (ProductEdition of its Backuprestore.properties) comes from this edition. */
	public boolean checkEditionCompatibility(Properties backupProps) {
		return getProductEdition().equalsIgnoreCase(backupProps.getProperty("ProductEdition", ""));
	}

	/** The edition of this installation, from NmsUtil's edition flags. */
	public String getProductEdition() {
		if (NmsUtil.isMSPEdition) {
			return "MSP";
		} else if (NmsUtil.isRMMEdition) {
			return "RMM";
		} else if (NmsUtil.isFreeEdition) {
			return "Free";
		} else if (NmsUtil.isOPMLiteEdition) {
			return "Lite";
		} else if (NmsUtil.isOPMStandardEdition) {
			return "Standard";
		}
		return "Professional";
	}

	/** The database server runs outside the program (StartDBServer=false): waits until it accepts connections at url. */
	public void startPostgresServer(String url) throws IOException, InterruptedException {
		URI uri = URI.create(url.substring("jdbc:".length()));
		List<String> cmd = Arrays.asList("pg_isready", "-q", "-h", uri.getHost(), "-p", String.valueOf(uri.getPort() < 0 ? 5432 : uri.getPort()));
		for (int i = 0; i < 30; i++) {
			if (new ProcessBuilder(cmd).start().waitFor() == 0) {
				return;
			}
			Thread.sleep(1000);
		}
		throw new IOException("PostgreSQL does not answer at " + url);
	}

	/** Stops the database server when the program runs it (StartDBServer=true); one started outside is left running. */
	public void stopPostgresServer() {
		if (Boolean.parseBoolean(RelationalAPI.getInstance().getParameter("StartDBServer"))) {
			LOGGER.log(Level.WARNING, "The program has no database server of its own to stop");
		}
	}

	/** Ends the running tray-icon programs whose executables the backup holds in backupDir/bin (Windows only). */
	public void killTrayIcon(String backupDir) {
		File[] exes = new File(backupDir + File.separator + "bin").listFiles((d, n) -> n.contains("TrayIcon") && n.endsWith(".exe"));
		if (exes == null || !System.getProperty("os.name", "").toLowerCase().contains("windows")) {
			return;
		}
		for (File exe : exes) {
			runCommand(Arrays.asList("taskkill", "/F", "/IM", exe.getName()), backupDir);
		}
	}
}
