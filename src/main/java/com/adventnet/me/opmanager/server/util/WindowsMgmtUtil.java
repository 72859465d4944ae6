package com.adventnet.me.opmanager.server.util;

/**
 * Windows management (WMI) from this server: the WMI queries run through the Windows host's own
 * COM layer, so they are only possible when the server itself runs on Windows.
 */
public class WindowsMgmtUtil
{
	public static boolean doesOpMSupportWinMgmt()
	{
		return System.getProperty("os.name", "").toLowerCase().startsWith("windows"); //No I18N
	}
}
