package com.adventnet.utils;

import java.net.InetAddress;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/** Helpers of the SNMP stack: message translation and address checks. */
public class SnmpUtils
{
	private static ResourceBundle bundle;
	private static boolean bundleLoaded;

	/**
	 * The translation of a message from the optional bundle SnmpResources; the message itself
	 * when there is none.
	 */
	public static String getString(String key)
	{
		if (key == null) return null;
		if (!bundleLoaded) {
			bundleLoaded = true;
			try {
				bundle = ResourceBundle.getBundle("SnmpResources");
			} catch (MissingResourceException e) {
				bundle = null;
			}
		}
		if (bundle != null) {
			try {
				return bundle.getString(key);
			} catch (MissingResourceException e) {
				return key;
			}
		}
		return key;
	}

	/** Whether address is the directed broadcast address of its subnet under netmask (all host bits set). */
	public static boolean isBroadCastAddress(InetAddress address, InetAddress netmask)
	{
		byte[] a = address.getAddress();
		byte[] m = netmask.getAddress();
		if (a.length != m.length) return false;
		boolean anyHostBits = false;
		for (int i = 0; i < a.length; i++) {
			int host = ~m[i] & 0xff;
			if (host != 0) anyHostBits = true;
			if ((a[i] & host) != host) return false;
		}
		return anyHostBits;
	}
}
