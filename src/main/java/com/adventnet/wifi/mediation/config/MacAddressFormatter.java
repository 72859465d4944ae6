package com.adventnet.wifi.mediation.config;

/**
 * The MAC addresses the mediation hands to its callers: 3 dot-separated groups of 4 lower-case
 * hex digits, whatever form the device gave.
 */
public class MacAddressFormatter
{
	public static String format(String mac)
	{
		return ConfigLoader.formatMac(mac);
	}
}
