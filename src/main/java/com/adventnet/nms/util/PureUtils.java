package com.adventnet.nms.util;

import java.io.File;

/**
 * Utilities shared by the server and its tools that need nothing but the JDK.
 */
public class PureUtils
{
	/** Home directory of the installation, ending with the file separator. */
	public static String rootDir = findRootDir();

	private static String findRootDir()
	{
		String dir = System.getProperty("server.home");
		if (dir == null || dir.trim().length() == 0)
		{
			dir = System.getProperty("user.dir");
		}
		dir = new File(dir).getAbsolutePath();
		if (!dir.endsWith(File.separator))
		{
			dir = dir + File.separator;
		}
		return dir;
	}
}
