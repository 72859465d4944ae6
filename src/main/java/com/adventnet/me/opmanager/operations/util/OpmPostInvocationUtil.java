package com.adventnet.me.opmanager.operations.util;

import com.adventnet.me.itom.framework.trayicon.TrayIconUtil;
import com.adventnet.me.opmanager.operations.server.ppmaudit.PPMAuditUtil;
import com.adventnet.me.opmanager.tools.confchanges.DBConnection;
import com.adventnet.nms.util.FileConstants;
import com.adventnet.nms.util.PureUtils;
import com.me.opmanager.extranet.remote.communication.fw.NOCServerCommAPI;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Patch apply/revert steps of the server: tables created by a patch, tray icons, file clean-up.
 */
public class OpmPostInvocationUtil {

	private static final Logger LOGGER = Logger.getLogger(OpmPostInvocationUtil.class.getName());

	/** Tables created by the data-dictionary changes of the running patch, in creation order. */
	public static List<String> createdTables = Collections.synchronizedList(new ArrayList<String>());

	static final String[] TRAY_ICONS = {"OpManagerTrayIcon.exe", "OpManagerProbeTrayIcon.exe", "OpManagerCentralTrayIcon.exe", "FirewallAnalyzerTrayIcon.exe", "NetFlowAnalyzerTrayIcon.exe", "NetworkConfigurationManagerTrayIcon.exe", "OpUtilsTrayIcon.exe", "NCMCentralTrayIcon.exe", "NCMProbeTrayIcon.exe", "OpManagerPlusCentralTrayIcon.exe", "OpManagerPlusProbeTrayIcon.exe"}; //No I18N

	private static OpmPostInvocationUtil handle = null;

	private OpmPostInvocationUtil() {
	}

	public static synchronized OpmPostInvocationUtil getInstance() {
		if (handle == null) {
			handle = new OpmPostInvocationUtil();
		}
		return handle;
	}

	private static boolean isWindows() {
		return System.getProperty("os.name", "").toLowerCase().contains("windows");
	}

	/** The region id of this probe (the name its custom tray icon carries). */
	public static String getProbeName() {
		return NOCServerCommAPI.getInstance().getRegionID();
	}

	/**
	 * The failover nodes, IP to status: from FOSNodeDetails when newFos is true, else the
	 * primary/secondary hosts of the older failover settings (FOS_PRIMARY_HOST/FOS_SECONDARY_HOST
	 * of the server parameters). More than one entry means failover is configured.
	 */
	public static Properties getFailoverDetails(boolean newFos) {
		Properties details = new Properties();
		if (newFos) {
			try {
				Connection con = DBConnection.getInstance().getDatabaseConnection();
				try (PreparedStatement ps = con.prepareStatement("SELECT IP, STATUS FROM FOSNodeDetails"); ResultSet rs = ps.executeQuery()) { //No I18N
					while (rs.next()) {
						details.setProperty(String.valueOf(rs.getString(1)), String.valueOf(rs.getString(2)));
					}
				}
			} catch (Exception ex) {
				LOGGER.log(Level.WARNING, "OpmPostInvocationUtil.getFailoverDetails() :: cannot read FOSNodeDetails", ex);
			}
		} else {
			Properties params = new Properties();
			File paramsFile = new File(FileConstants.CONF_DIR + "serverparameters.conf");
			if (paramsFile.exists()) {
				try (InputStream in = new FileInputStream(paramsFile)) {
					params.load(in);
				} catch (Exception ex) {
					LOGGER.log(Level.WARNING, "OpmPostInvocationUtil.getFailoverDetails() :: cannot read " + paramsFile, ex);
				}
			}
			for (String prefix : new String[]{"FOS_PRIMARY", "FOS_SECONDARY"}) { //No I18N
				String host = params.getProperty(prefix + "_HOST");
				if (host != null && host.trim().length() > 0) {
					details.setProperty(host.trim(), prefix);
				}
			}
		}
		return details;
	}

	/** Records the end of a patch step in the patch audit that the upgrade manager reads. */
	public void handleUpgradeManagerStatusUpdate() {
		try {
			PPMAuditUtil.getInstance().addPPMAudit("Upgrade status updated for the upgrade manager"); //No I18N
		} catch (Exception ex) {
			LOGGER.log(Level.WARNING, "OpmPostInvocationUtil.handleUpgradeManagerStatusUpdate()", ex);
		}
	}

	/** "start" or "stop" the tray icon of the product (Windows only). */
	public void trayIcon(String action) {
		if (!isWindows()) {
			return;
		}
		try {
			if ("start".equalsIgnoreCase(action)) { //No I18N
				TrayIconUtil.getInstance().start();
			} else if ("stop".equalsIgnoreCase(action)) { //No I18N
				TrayIconUtil.getInstance().stop();
			}
		} catch (Exception ex) {
			LOGGER.log(Level.WARNING, "OpmPostInvocationUtil.trayIcon() :: " + action, ex);
		}
	}

	/**
	 * Tray icon executables to check: the product's own, or with all true every known tray icon
	 * (custom probe names included) found in the bin folder.
	 */
	public List<String> getTrayIconList(boolean all) {
		List<String> list = new ArrayList<>();
		if (!all) {
			String name = TrayIconUtil.getInstance().getTrayIconName();
			if (name != null) {
				list.add(name);
			}
			return list;
		}
		File[] files = new File(FileConstants.BIN_DIR).listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.getName().endsWith("TrayIcon.exe") || f.getName().matches(".*TrayIcon-.*\\.exe")) { //No I18N
					list.add(f.getName());
				}
			}
		}
		return list;
	}

	public void stopTrayIconProcess(String trayExeName) {
		runCommand(new String[]{FileConstants.BIN_DIR + trayExeName, "-stop"}); //No I18N
	}

	public void killProcess(String exeName) {
		if (isWindows()) {
			runCommand(new String[]{"taskkill", "/F", "/IM", exeName}); //No I18N
		}
	}

	private void runCommand(String[] cmd) {
		try {
			Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
			p.getInputStream().transferTo(java.io.OutputStream.nullOutputStream());
			p.waitFor();
		} catch (Exception ex) {
			LOGGER.log(Level.WARNING, "OpmPostInvocationUtil :: cannot run " + String.join(" ", cmd), ex);
		}
	}

	/**
	 * Gives a probe's custom-named tray icon (opmCustomProbeTrayIconName /
	 * opmPlusCustomProbeTrayIconName, set by the licence pre-check) the newly patched executable.
	 */
	public void checkAndRenameProbeTrayIcon() {
		String[][] pairs = {{"opmCustomProbeTrayIconName", "OpManagerProbeTrayIcon.exe"}, {"opmPlusCustomProbeTrayIconName", "OpManagerPlusProbeTrayIcon.exe"}}; //No I18N
		for (String[] pair : pairs) {
			String custom = System.getProperty(pair[0]);
			File patched = new File(FileConstants.BIN_DIR + pair[1]);
			if (custom != null && patched.exists()) {
				try {
					Files.move(patched.toPath(), new File(FileConstants.BIN_DIR + custom).toPath(), StandardCopyOption.REPLACE_EXISTING);
				} catch (Exception ex) {
					LOGGER.log(Level.WARNING, "OpmPostInvocationUtil.checkAndRenameProbeTrayIcon()", ex);
				}
			}
		}
	}

	/** Deletes the tray icon executables of the other products from the bin folder. */
	public void manageTrayIcons() {
		String own = TrayIconUtil.getInstance().getTrayIconName();
		for (String name : TRAY_ICONS) {
			if (!name.equals(own)) {
				File f = new File(FileConstants.BIN_DIR + name);
				if (f.exists() && !f.delete()) {
					LOGGER.log(Level.INFO, "OpmPostInvocationUtil.manageTrayIcons() :: cannot delete {0}", f);
				}
			}
		}
	}

	/**
	 * Drops the tables that an earlier run of the patch created (Patch/NewlyCreatedTables.properties,
	 * already in reverse creation order) and removes the list.
	 */
	public void deleteTables() {
		File listFile = new File(PureUtils.rootDir + File.separator + "Patch" + File.separator + "NewlyCreatedTables.properties"); //No I18N
		if (!listFile.exists()) {
			return;
		}
		Properties props = new Properties();
		try (InputStream in = new FileInputStream(listFile)) {
			props.load(in);
		} catch (Exception ex) {
			LOGGER.log(Level.WARNING, "OpmPostInvocationUtil.deleteTables() :: cannot read " + listFile, ex);
			return;
		}
		String tables = props.getProperty("newlyCreatedTables", "");
		try {
			Statement st = DBConnection.getInstance().getStatement();
			for (String table : tables.split(",")) {
				table = table.trim();
				if (table.matches("[A-Za-z_][A-Za-z0-9_]*")) {
					st.executeUpdate("DROP TABLE IF EXISTS " + table); //No I18N
					LOGGER.log(Level.INFO, "OpmPostInvocationUtil.deleteTables() :: dropped {0}", table);
				}
			}
			listFile.delete();
		} catch (Exception ex) {
			LOGGER.log(Level.WARNING, "OpmPostInvocationUtil.deleteTables()", ex);
		}
	}

	/** Logs the DataObject migrations of Patch/DOMigration.properties that have not completed. */
	public void checkDOMigrationProperties() {
		File f = new File(PureUtils.rootDir + File.separator + "Patch" + File.separator + "DOMigration.properties"); //No I18N
		if (!f.exists()) {
			return;
		}
		Properties props = new Properties();
		try (InputStream in = new FileInputStream(f)) {
			props.load(in);
		} catch (Exception ex) {
			LOGGER.log(Level.WARNING, "OpmPostInvocationUtil.checkDOMigrationProperties()", ex);
			return;
		}
		for (String key : props.stringPropertyNames()) {
			if (!"completed".equalsIgnoreCase(props.getProperty(key))) { //No I18N
				LOGGER.log(Level.WARNING, "OpmPostInvocationUtil.checkDOMigrationProperties() :: migration {0} is {1}", new Object[]{key, props.getProperty(key)});
			}
		}
	}

	/** Copies the English ancillary html files into each other locale folder that lacks them. */
	public void copyAncillaryHtmlFiles() {
		File enHtml = new File(FileConstants.ANCILLARY_DIR + "en" + File.separator + "html"); //No I18N
		File[] locales = new File(FileConstants.ANCILLARY_DIR).listFiles(File::isDirectory);
		File[] files = enHtml.listFiles(File::isFile);
		if (locales == null || files == null) {
			return;
		}
		for (File locale : locales) {
			if (locale.getName().equals("en")) { //No I18N
				continue;
			}
			File html = new File(locale, "html"); //No I18N
			html.mkdirs();
			for (File src : files) {
				copyFile(src.getAbsolutePath(), new File(html, src.getName()).getAbsolutePath(), false);
			}
		}
	}

	/** Removes the marker that the previous patch left in the install folder. */
	public void removeUnWatedFiles(File rootDir) {
		File marker = new File(rootDir, "ppm-applied.txt"); //No I18N
		if (marker.exists() && !marker.delete()) {
			LOGGER.log(Level.INFO, "OpmPostInvocationUtil.removeUnWatedFiles() :: cannot delete {0}", marker);
		}
	}

	/** Deletes the files of dir whose name ends with extension. */
	public void removeUnwatedFiles(File dir, String extension) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isFile() && f.getName().endsWith(extension) && !f.delete()) {
				LOGGER.log(Level.INFO, "OpmPostInvocationUtil.removeUnwatedFiles() :: cannot delete {0}", f);
			}
		}
	}

	/** Makes dir/fileName executable. */
	public void changeFilePermission(String dir, String fileName) {
		File f = new File(dir, fileName);
		if (f.exists()) {
			f.setExecutable(true, false);
		}
	}

	public void copyFile(String src, String des) {
		PostInvocationUtil.getInstance().copyFile(src, des);
	}

	public void copyFile(String src, String des, boolean override) {
		PostInvocationUtil.getInstance().copyFile(src, des, override);
	}

	/** Byte copy (the text copy of copyFile would break jars); true when the copy is made. */
	public boolean copyBinaryFile(String src, String des) {
		try {
			File dest = new File(des);
			if (dest.getParentFile() != null) {
				dest.getParentFile().mkdirs();
			}
			Files.copy(new File(src).toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
			return true;
		} catch (Exception ex) {
			LOGGER.log(Level.WARNING, "OpmPostInvocationUtil.copyBinaryFile() :: " + src + " -> " + des, ex);
			return false;
		}
	}

	public void deleteDirectory(String path) {
		PostInvocationUtil.getInstance().deleteDirectory(path);
	}
}
