// Stand-in for the update manager of the framework, which installs patches (com.adventnet.tools.update): a small working replacement.
package com.adventnet.tools.update;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Properties;

import com.adventnet.nms.util.PureUtils;

/**
 * State and helpers of the patch installation: the patch being installed (its inf.xml under
 * Patch, read by initializeForInstall), the server and backup directories, the progress shown
 * to the user.
 */
public class UpdateManagerUtil
{
	private static XmlData xmlData = null;
	private static Properties patchProps = new Properties();

	/** Reads the description of the patch to install (Patch/inf.xml of the server directory). */
	public static void initializeForInstall(Properties props) throws Exception
	{
		patchProps = props == null ? new Properties() : props;
		xmlData = new XmlParser(getServerDir() + File.separator + "Patch" + File.separator + "inf.xml").getXmlData();
	}

	public static XmlData getXmlData()
	{
		return xmlData;
	}

	/** The home directory of the server. */
	public static String getServerDir()
	{
		String dir = PureUtils.rootDir;
		return dir.endsWith(File.separator) ? dir.substring(0, dir.length() - 1) : dir;
	}

	/** Where the files the patch replaces are kept (Patch/&lt;patch version&gt;). */
	public static String getBackUpDir()
	{
		return getServerDir() + File.separator + "Patch" + File.separator + patchProps.getProperty("patchversion", "backup");
	}

	public static void updateInstallUIProgress(int percent, String status, String process)
	{
		updateProgress(percent, status, process);
	}

	public static void updateProgress(int percent, String status, String process)
	{
		System.out.println("[" + percent + "%] " + (status == null ? "" : status) + " " + (process == null ? "" : process));
	}

	public static void updateStatus(String status)
	{
		System.out.println(status);
	}

	/** Runs a "net use" command (mapping or unmapping a share on Windows); its output is printed. */
	public static void executeNetUseCommand(String command) throws Exception
	{
		Process p = new ProcessBuilder("cmd", "/c", command).redirectErrorStream(true).start();
		try (BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream())))
		{
			String line;
			while ((line = in.readLine()) != null)
			{
				System.out.println(line);
			}
		}
		p.waitFor();
	}

	/** What "postgres --version" of the database home's bin prints. */
	public static String getPostgresVersion(String dbHome) throws Exception
	{
		Process p = new ProcessBuilder(dbHome + File.separator + "bin" + File.separator + "postgres", "--version").redirectErrorStream(true).start();
		try (BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream())))
		{
			String line = in.readLine();
			p.waitFor();
			return line;
		}
	}
}
