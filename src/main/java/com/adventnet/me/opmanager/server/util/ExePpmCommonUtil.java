package com.adventnet.me.opmanager.server.util;

import java.io.File;
import java.security.Security;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.util.FileConstants;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureUtils;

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
}
