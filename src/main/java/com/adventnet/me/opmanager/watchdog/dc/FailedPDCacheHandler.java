package com.adventnet.me.opmanager.watchdog.dc;

import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;

/**
 * Settings of the watchdogs (data collection, poll threads, WMI threads), read from the system
 * settings of the server; a missing or unreadable value gives the default.
 */
public class FailedPDCacheHandler
{
	private static String value(String key)
	{
		try
		{
			Object v = OpManagerServerUtil.systemSettingsProps.get(key);
			return v == null ? null : v.toString().trim();
		}
		catch (Exception e)
		{
			return null;
		}
	}

	public static boolean getBooleanConfigValue(String key, boolean defaultValue)
	{
		String v = value(key);
		return v == null || v.isEmpty() ? defaultValue : Boolean.parseBoolean(v);
	}

	public static int getIntegerConfigValue(String key, int defaultValue)
	{
		String v = value(key);
		if (v == null || v.isEmpty())
		{
			return defaultValue;
		}
		try
		{
			return Integer.parseInt(v);
		}
		catch (NumberFormatException e)
		{
			return defaultValue;
		}
	}
}
