package com.adventnet.netutils.fw.util;

import javax.servlet.http.HttpServletRequest;

/**
 * Small helpers of the tools module: the server home, the user of a web request and the OS.
 */
public class GeneralUtil
{
	/** Home directory of the server. */
	public static final String SERVER_HOME = CommonUtil.getRootDir();

	/** The user the request runs for (session user, else the API user, else the container's user). */
	public static String getCurrentLoginUser(HttpServletRequest request)
	{
		if (request == null)
		{
			return null;
		}
		return WebClientUtilities.getUserName(request);
	}

	public static boolean isWindowsOS()
	{
		return System.getProperty("os.name", "").toLowerCase().startsWith("windows");
	}
}
