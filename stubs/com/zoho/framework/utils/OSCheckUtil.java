// Stand-in for the platform's OS check (com.zoho.framework.utils.OSCheckUtil), from the os.name property.
package com.zoho.framework.utils;

import java.util.Locale;

public class OSCheckUtil {
	private OSCheckUtil() {
	}

	public static String getOSName() {
		return System.getProperty("os.name", "");
	}

	public static boolean isWindows() {
		return getOSName().toLowerCase(Locale.ENGLISH).startsWith("windows");
	}

	public static boolean isLinux() {
		return getOSName().toLowerCase(Locale.ENGLISH).startsWith("linux");
	}
}
