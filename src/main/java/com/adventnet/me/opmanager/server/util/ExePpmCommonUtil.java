package com.adventnet.me.opmanager.server.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.Security;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.itom.framework.fos.ITOMFosUtil;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.util.FileConstants;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureUtils;
import com.adventnet.persistence.ConfigurationParser;

/**
 * Helpers shared by the upgrade (service pack) tools and the start checks: the upgrade lock
 * files, whether the product has ever started, and checks of the JRE and the host.
 */
public class ExePpmCommonUtil
{
	/** The upgrade locks under Patch of the server home (see the pre-check SystemChecks). */
	static final String[] PROGRESS_FILES = {"PPMInProgress.lck", "FOSUpgradeInProgress.lck"};//No I18N

	/** The TLS versions the server's web server and clients use. */
	private static final String[] REQUIRED_PROTOCOLS = {"TLSv1.2", "TLSv1.3"};//No I18N

	private static final long SEVEN_ZIP_TIMEOUT_SECONDS = 60;

	/**
	 * The files the pre-checks replace with the patch's copies before an upgrade of an old build
	 * (SystemChecks.preInstallFileChanges: folder, file), kept in StartupRestrict_bkp of the patch.
	 */
	private static final String[][] PRE_INSTALL_FILES = {{"bin", "JREMigration.bat"}, {"bin", "JREMigration.sh"}, {"conf", "itom_wrapper_linux.conf"}};//No I18N

	/** The logs of an upgrade under logs: the upgrade tool's and the pre-checks' (ppm*, updatemanager*, UpgradeDBInfo_*). */
	private static final String[] UPGRADE_LOG_PREFIXES = {"ppm", "updatemanager", "UpgradeDBInfo_"};//No I18N

	/** The master key details of an SQL Server database kept in SystemSettings. */
	static final String MASTER_KEY_VALUE = "MasterKey_Value";//No I18N
	static final String CRYPT_TAG_KEY = "CryptTag_Key";//No I18N

	private static ExePpmCommonUtil instance = null;

	private ExePpmCommonUtil()
	{
	}

	public static synchronized ExePpmCommonUtil getInstance()
	{
		if (instance == null)
		{
			instance = new ExePpmCommonUtil();
		}
		return instance;
	}

	/** Removes the upgrade locks once the upgrade has ended (or was refused). */
	public void checkAndDeleteProgressFile()
	{
		for (String name : PROGRESS_FILES)
		{
			File f = new File(PureUtils.rootDir + "Patch" + File.separator + name);//No I18N
			if (f.exists())
			{
				boolean deleted = f.delete();
				OpManagerLogger.printLog(2, "ExePpmCommonUtil.checkAndDeleteProgressFile :: " + f + " deleted: " + deleted);//No I18N
			}
		}
	}

	/**
	 * Whether the product has completed a start at least once (an upgrade needs a started
	 * product): with checkDB, the build details the start stores in the database; else the
	 * startup status file the start writes under conf.
	 */
	public boolean isColdStartSuccessful(boolean checkDB)
	{
		if (!checkDB)
		{
			return new File(FileConstants.CONF_DIR + "startup_status.properties").isFile();//No I18N
		}
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement("SELECT COUNT(*) FROM BuildDetails"); ResultSet rs = ps.executeQuery())//No I18N
		{
			return rs.next() && rs.getLong(1) > 0;
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "ExePpmCommonUtil.isColdStartSuccessful :: cannot read the build details", e);//No I18N
			return false;
		}
	}

	/**
	 * True when the JRE's security settings disable the TLS versions the server needs (both
	 * TLSv1.2 and TLSv1.3 listed in jdk.tls.disabledAlgorithms).
	 */
	public boolean checkJREDisabledAlgorithms()
	{
		String disabled = Security.getProperty("jdk.tls.disabledAlgorithms");//No I18N
		if (disabled == null)
		{
			return false;
		}
		int found = 0;
		for (String entry : disabled.split(","))
		{
			String alg = entry.trim();
			for (String p : REQUIRED_PROTOCOLS)
			{
				if (alg.equalsIgnoreCase(p))
				{
					found++;
				}
			}
		}
		return found == REQUIRED_PROTOCOLS.length;
	}

	/**
	 * Whether the archiver the upgrade uses (7z of the server's bin, else of the system) runs on
	 * this host: it must start and end with exit code 0 when asked for its information.
	 */
	public boolean isSevenZipRunsInHostOS(File serverDir)
	{
		boolean windows = System.getProperty("os.name", "").toLowerCase(Locale.ENGLISH).startsWith("windows");//No I18N
		String exe = windows ? "7z.exe" : "7z";//No I18N
		File bundled = serverDir != null ? new File(new File(serverDir, "bin"), exe) : null;//No I18N
		String cmd = bundled != null && bundled.isFile() ? bundled.getAbsolutePath() : exe;
		Process p = null;
		try
		{
			ProcessBuilder pb = new ProcessBuilder(cmd, "i");//No I18N
			pb.redirectErrorStream(true);
			pb.redirectOutput(ProcessBuilder.Redirect.DISCARD);
			p = pb.start();
			if (!p.waitFor(SEVEN_ZIP_TIMEOUT_SECONDS, TimeUnit.SECONDS))
			{
				return false;
			}
			return p.exitValue() == 0;
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(2, "ExePpmCommonUtil.isSevenZipRunsInHostOS :: cannot run " + cmd, e);//No I18N
			return false;
		}
		finally
		{
			if (p != null && p.isAlive())
			{
				p.destroyForcibly();
			}
		}
	}

	/** Where the system requirements are described: the server parameter SYSTEM_REQUIREMENTS_URL, else the bundled help page. */
	public String getSystemRequirementsPageURL()
	{
		String url = NmsUtil.getParameter("SYSTEM_REQUIREMENTS_URL");//No I18N
		return url != null && !"".equals(url.trim()) ? url.trim() : "/help/system-requirements.html";//No I18N
	}

	// ---- upgrade files --------------------------------------------------------------------------

	private static Path home()
	{
		return new File(PureUtils.rootDir).getAbsoluteFile().toPath().normalize();
	}

	/** The path, when it lies inside the server home; else an IOException (upgrade files stay there). */
	private static Path underHome(Path path) throws IOException
	{
		Path p = path.toAbsolutePath().normalize();
		if (!p.startsWith(home()))
		{
			throw new IOException(p + " is not under the server home " + home());//No I18N
		}
		return p;
	}

	/**
	 * Puts back the files that the pre-checks replaced with the patch's copies (kept in
	 * StartupRestrict_bkp of the patch directory, system property ppmPatchDir) when the upgrade is
	 * refused, so that the installed build starts as before.
	 */
	public void revertPreInstallFiles()
	{
		String patchDir = System.getProperty("ppmPatchDir");//No I18N
		if (patchDir == null)
		{
			OpManagerLogger.printLog(2, "ExePpmCommonUtil.revertPreInstallFiles :: no patch directory, nothing to revert");//No I18N
			return;
		}
		for (String[] entry : PRE_INSTALL_FILES)
		{
			try
			{
				Path backup = underHome(new File(patchDir + "StartupRestrict_bkp" + File.separator + entry[1]).toPath());//No I18N
				if (!Files.isRegularFile(backup))
				{
					continue;
				}
				Path target = underHome(home().resolve(entry[0]).resolve(entry[1]));
				Files.copy(backup, target, StandardCopyOption.REPLACE_EXISTING);
				OpManagerLogger.printLog(2, "ExePpmCommonUtil.revertPreInstallFiles :: restored " + target);//No I18N
			}
			catch (Exception e)
			{
				OpManagerLogger.printErr(1, "ExePpmCommonUtil.revertPreInstallFiles :: cannot restore " + entry[0] + File.separator + entry[1], e);//No I18N
			}
		}
	}

	/**
	 * Keeps a copy of the upgrade's logs (logs/ppm*, updatemanager*, UpgradeDBInfo_*) and of
	 * Patch/inf.xml in Patch/UpgradeFiles/&lt;time&gt; (with _PreCheck when a pre-check blocked the
	 * upgrade, system property isPreCheckLogBackup), so that later starts and upgrades do not
	 * overwrite them.
	 */
	public void copyUpgradeFiles()
	{
		try
		{
			String name = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + (Boolean.getBoolean("isPreCheckLogBackup") ? "_PreCheck" : "");//No I18N
			Path dest = underHome(home().resolve("Patch").resolve("UpgradeFiles").resolve(name));//No I18N
			List<Path> sources = new ArrayList<>();
			File[] logs = home().resolve("logs").toFile().listFiles();//No I18N
			if (logs != null)
			{
				for (File log : logs)
				{
					for (String prefix : UPGRADE_LOG_PREFIXES)
					{
						if (log.isFile() && log.getName().startsWith(prefix))
						{
							sources.add(log.toPath());
							break;
						}
					}
				}
			}
			Path inf = home().resolve("Patch").resolve("inf.xml");//No I18N
			if (Files.isRegularFile(inf))
			{
				sources.add(inf);
			}
			if (sources.isEmpty())
			{
				return;
			}
			Files.createDirectories(dest);
			for (Path source : sources)
			{
				Files.copy(source, dest.resolve(source.getFileName()), StandardCopyOption.REPLACE_EXISTING);
			}
			OpManagerLogger.printLog(2, "ExePpmCommonUtil.copyUpgradeFiles :: " + sources.size() + " files copied to " + dest);//No I18N
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "ExePpmCommonUtil.copyUpgradeFiles :: cannot copy the upgrade files", e);//No I18N
		}
	}

	/** Comments out ("#") every entry of the properties file, keeping the earlier entries readable. */
	public void checkAndCommentExistingPropEntries(String filePath) throws IOException
	{
		Path file = underHome(new File(filePath).toPath());
		List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
		List<String> commented = new ArrayList<>(lines.size());
		for (String line : lines)
		{
			String t = line.trim();
			commented.add(t.isEmpty() || t.startsWith("#") || t.startsWith("!") ? line : "#" + line);
		}
		Files.write(file, commented, StandardCharsets.UTF_8);
	}

	/**
	 * Extracts the zip into the directory (inside the server home): files that do not exist are
	 * written; an existing file is replaced only when its name contains one of replaceFileList.
	 */
	public void unzip(String destDir, File zipFile, List<String> replaceFileList)
	{
		try (ZipFile zip = new ZipFile(zipFile))
		{
			Path dest = underHome(new File(destDir).toPath());
			for (ZipEntry entry : Collections.list(zip.entries()))
			{
				Path target = dest.resolve(entry.getName()).normalize();
				if (!target.startsWith(dest))
				{
					OpManagerLogger.printLog(1, "ExePpmCommonUtil.unzip :: entry outside the directory skipped : " + entry.getName());//No I18N
					continue;
				}
				if (entry.isDirectory())
				{
					Files.createDirectories(target);
					continue;
				}
				if (Files.exists(target) && !isListed(target.getFileName().toString(), replaceFileList))
				{
					continue;
				}
				Files.createDirectories(target.getParent());
				try (InputStream in = zip.getInputStream(entry))
				{
					Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "ExePpmCommonUtil.unzip :: cannot extract " + zipFile + " to " + destDir, e);//No I18N
		}
	}

	private static boolean isListed(String fileName, List<String> names)
	{
		if (names != null)
		{
			for (String n : names)
			{
				if (fileName.contains(n))
				{
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Copies files of a folder of the server home (the upgrade lock, the start scripts) into the
	 * same folder of the failover peer's installation, so that the peer sees the upgrade.
	 */
	public void syncLCKToPeer(String dirName, String[] files)
	{
		String peer = ITOMFosUtil.getInstance().getPeerOpmFolderPath();
		if (peer == null || files == null)
		{
			OpManagerLogger.printLog(1, "ExePpmCommonUtil.syncLCKToPeer :: no peer installation known, " + dirName + " not synced");//No I18N
			return;
		}
		for (String name : files)
		{
			try
			{
				Path source = underHome(home().resolve(dirName).resolve(name));
				Path peerDir = new File(peer, dirName).toPath().normalize();
				Path target = peerDir.resolve(name).normalize();
				if (!peerDir.equals(target.getParent()) || !Files.isRegularFile(source))
				{
					continue;
				}
				Files.createDirectories(peerDir);
				Files.copy(source, target, StandardCopyOption.REPLACE_EXISTING);
				OpManagerLogger.printLog(2, "ExePpmCommonUtil.syncLCKToPeer :: " + source + " copied to " + target);//No I18N
			}
			catch (Exception e)
			{
				OpManagerLogger.printErr(1, "ExePpmCommonUtil.syncLCKToPeer :: cannot copy " + dirName + File.separator + name + " to the peer", e);//No I18N
			}
		}
	}

	// ---- SQL Server master key ------------------------------------------------------------------

	/**
	 * Whether the password opens the database master key of the SQL Server database (the key its
	 * encrypted columns need); the password is quoted by the server.
	 */
	public boolean testMasterKey(String masterKey, Connection con)
	{
		// QUOTENAME takes at most 128 characters (it gives NULL beyond, which would run nothing)
		if (masterKey == null || masterKey.length() > 128 || con == null)
		{
			return false;
		}
		String sql = "DECLARE @sql NVARCHAR(MAX) = N'OPEN MASTER KEY DECRYPTION BY PASSWORD = ' + QUOTENAME(?, '''') + N'; CLOSE MASTER KEY;'; EXEC sp_executesql @sql";//No I18N
		try (PreparedStatement ps = con.prepareStatement(sql))
		{
			ps.setString(1, masterKey);
			ps.execute();
			return true;
		}
		catch (SQLException e)
		{
			OpManagerLogger.printLog(2, "ExePpmCommonUtil.testMasterKey :: the key does not open the master key : " + e.getMessage());//No I18N
			return false;
		}
	}

	/** The first of the keys that opens the master key, null when none does. */
	public String testMasterKeyList(List<String> masterKeys)
	{
		try (Connection con = RelationalAPI.getInstance().getConnection())
		{
			for (String key : masterKeys)
			{
				if (testMasterKey(key, con))
				{
					return key;
				}
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "ExePpmCommonUtil.testMasterKeyList :: cannot connect to the database", e);//No I18N
		}
		return null;
	}

	/** The master key details kept in SystemSettings: MasterKey_Value (encrypted) and CryptTag_Key, those present. */
	public Properties getConfigPropsFromDB()
	{
		Properties props = new Properties();
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement("SELECT PROPNAME, PROPVAL FROM SystemSettings WHERE PROPNAME IN (?, ?)"))//No I18N
		{
			ps.setString(1, MASTER_KEY_VALUE);
			ps.setString(2, CRYPT_TAG_KEY);
			try (ResultSet rs = ps.executeQuery())
			{
				while (rs.next())
				{
					if (rs.getString(2) != null)
					{
						props.setProperty(rs.getString(1), rs.getString(2));
					}
				}
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "ExePpmCommonUtil.getConfigPropsFromDB :: cannot read the master key details", e);//No I18N
		}
		return props;
	}

	/**
	 * Keeps the master key of customer-config.xml (MasterKey, encrypted) and the installation's
	 * crypt tag (system property CryptTag) in SystemSettings, so that a start can find the key again
	 * when the settings lose it. With onlyIfMissing, details already kept are left as they are;
	 * else they are written where they differ.
	 */
	public void checkAndsaveConfigPropsInDB(boolean onlyIfMissing) throws Exception
	{
		String masterKey = new ConfigurationParser(FileConstants.CUSTOMER_CONFIG_XML).getConfigurationValue("MasterKey");//No I18N
		String cryptTag = System.getProperty("CryptTag");//No I18N
		if (masterKey == null || cryptTag == null)
		{
			OpManagerLogger.printLog(2, "ExePpmCommonUtil.checkAndsaveConfigPropsInDB :: no master key or crypt tag to keep");//No I18N
			return;
		}
		Properties kept = getConfigPropsFromDB();
		if (onlyIfMissing && kept.containsKey(MASTER_KEY_VALUE) && kept.containsKey(CRYPT_TAG_KEY))
		{
			return;
		}
		try (Connection con = RelationalAPI.getInstance().getConnection())
		{
			saveSetting(con, kept, MASTER_KEY_VALUE, masterKey);
			saveSetting(con, kept, CRYPT_TAG_KEY, cryptTag);
		}
	}

	private static void saveSetting(Connection con, Properties kept, String name, String value) throws SQLException
	{
		if (value.equals(kept.getProperty(name)))
		{
			return;
		}
		String sql = kept.containsKey(name) ? "UPDATE SystemSettings SET PROPVAL = ? WHERE PROPNAME = ?" : "INSERT INTO SystemSettings (PROPVAL, PROPNAME) VALUES (?, ?)";//No I18N
		try (PreparedStatement ps = con.prepareStatement(sql))
		{
			ps.setString(1, value);
			ps.setString(2, name);
			ps.executeUpdate();
		}
	}
}
