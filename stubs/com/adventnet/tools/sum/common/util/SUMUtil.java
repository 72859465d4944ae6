// Stand-in for the Smart Update Manager library (com.adventnet.tools.sum.common.util.SUMUtil): the client's home
// and configuration directories, its locale and texts, and file helpers.
package com.adventnet.tools.sum.common.util;

import java.io.File;

public class SUMUtil
{
	private static String sumHome = System.getProperty("user.dir");
	private static String smartConfDir = "conf";
	private static String country = "US";
	private static String language = "en";

	public static void setSUMHome(String home) { sumHome = home; }
	public static String getSUMHome() { return sumHome; }

	/** Directory of SmartUpdateManager.xml (relative to the home when not absolute). */
	public static void setSmartConfDir(String dir) { smartConfDir = dir; }
	static File getSmartConfDir()
	{
		File f = new File(smartConfDir);
		return f.isAbsolute() ? f : new File(sumHome, smartConfDir);
	}

	public static void setLocale(String c, String l) { country = c; language = l; }

	/** The text of a message in the client's language (the message itself: the texts are English). */
	public static String getString(String key) { return key; }

	public static void printOut(String message) { System.out.println(message); }
	public static void printError(String message) { System.err.println(message); }

	/** Makes the missing parent directories of the file; true when they are there afterwards. */
	public static boolean createParentDirsIfNeeded(File file)
	{
		File parent = file.getAbsoluteFile().getParentFile();
		return parent == null || parent.isDirectory() || parent.mkdirs();
	}

	/** Free bytes on the disk of the directory. */
	public static long getDiskFreeSpace(String dir)
	{
		return new File(dir).getUsableSpace();
	}
}
