package com.adventnet.ncm.client.tools.switchportmapper;

/**
 * The switch that the switch port mapper of this thread works on (the table walks' target and
 * log prefix).
 */
public class SPMUtil
{
	private static final ThreadLocal<String> SWITCH = new ThreadLocal<>();

	public static void setSwitchName(String switchName)
	{
		SWITCH.set(switchName);
	}

	public static String getSwitchName()
	{
		return SWITCH.get();
	}
}
