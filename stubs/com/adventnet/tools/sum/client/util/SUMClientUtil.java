// Stand-in for the Smart Update Manager library (com.adventnet.tools.sum.client.util.SUMClientUtil): the state of
// an update client run (progress, download and exit status, the connection to the server) and
// what it asks and tells the user, on the console.
package com.adventnet.tools.sum.client.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import com.adventnet.tools.sum.client.SUMCommunicationClient;
import com.adventnet.tools.sum.common.util.SUMUtil;

public class SUMClientUtil
{
	/** 104 while the client works. */
	private static volatile int progressStatus = 104;
	/** 500 downloading, 501 downloaded (installing), 502 checking the version. */
	private static volatile int downloadStatus = 0;
	private static volatile int exitStatus = 0;
	private static volatile boolean revert = false;
	private static volatile boolean cancel = false;
	private static int startMode = 0;
	private static SUMCommunicationClient commonSocket = null;
	private static String downloadFile = null;
	private static long downloaded = 0L;
	private static long fileSize = 0L;

	public static int getProgressStatus() { return progressStatus; }
	public static void setProgressStatus(int status) { progressStatus = status; }
	public static int getDownloadStatus() { return downloadStatus; }
	public static void setDownloadStatus(int status) { downloadStatus = status; }
	public static int getExitStatus() { return exitStatus; }
	public static void setExitStatus(int status) { exitStatus = status; }
	public static void setRevert(boolean r) { revert = r; }
	public static void setCancelOperation(boolean c) { cancel = c; }
	public static void setStartMode(int mode) { startMode = mode; }

	/** Connects to the update server (its connection then runs the session). */
	public static void initializeCommonSocket(String host, int port, int mode, String protocol)
	{
		startMode = mode;
		try
		{
			commonSocket = new SUMCommunicationClient(host, port, protocol);
		}
		catch (Exception e)
		{
			showError("Problem in communicating with Update Manager Server: " + e.getMessage(), "Connection Refused");
			exitStatus = 100;
			progressStatus = 106;
		}
	}

	public static SUMCommunicationClient getCommonSocket() { return commonSocket; }

	public static void setDownloadFileDetails(String name, String path, long size, int bufferSize)
	{
		downloadFile = path;
		fileSize = size;
		downloaded = 0L;
	}

	public static void setDownloadAmount(long position, long size)
	{
		downloaded = position;
		fileSize = size;
	}

	public static void showDownloadMessage()
	{
		System.out.println("Downloading " + downloadFile + ": " + downloaded + " of " + fileSize + " bytes");
	}

	public static void showSearchMessage() { System.out.println(SUMUtil.getString("Checking for latest patch version")); }
	public static void stopSearchMessage() { }

	public static void showError(String message, String title) { System.err.println(title + ": " + message); }

	public static void showMessage(String message, String details, String title)
	{
		System.out.println(title + ": " + message + (details == null ? "" : "\n" + details));
	}

	/** Asks the user; yes gives 402, anything else the default option. */
	public static int confirmMessage(String message, String details, String title, int defaultOption)
	{
		showMessage(message + " [y/n]", details, title);
		try
		{
			String line = new BufferedReader(new InputStreamReader(System.in)).readLine();
			return line != null && line.trim().toLowerCase().startsWith("y") ? 402 : defaultOption;
		}
		catch (Exception e)
		{
			return defaultOption;
		}
	}

	private static void delete(String name)
	{
		File f = new File(SUMUtil.getSUMHome() + File.separator + "Patch" + File.separator + name);
		if (f.exists())
		{
			f.delete();
		}
	}

	public static void deleteInstallTmpFile() { delete("install.tmp"); }
	public static void deleteRevertTmpFile() { delete("revert.tmp"); }

	/** Takes back a patch whose install was asked to be reverted: marks it for the installer. */
	public static void revertPatch()
	{
		if (revert)
		{
			try
			{
				File f = new File(SUMUtil.getSUMHome() + File.separator + "Patch" + File.separator + "revert.tmp");
				SUMUtil.createParentDirsIfNeeded(f);
				f.createNewFile();
			}
			catch (Exception e)
			{
				System.err.println("Unable to mark the patch for revert: " + e);
			}
			revert = false;
		}
	}

	public static void dispose()
	{
		commonSocket = null;
	}
}
