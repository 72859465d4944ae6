package com.adventnet.netflow.utils;

/**
 * Small conversions of the flow module.
 */
public class Util
{
	private Util()
	{
	}

	/** The dotted text of an IPv4 address held as a long, e.g. 167772161 is 10.0.0.1. */
	public static String str_addr(long ip)
	{
		return ((ip >>> 24) & 0xff) + "." + ((ip >>> 16) & 0xff) + "." + ((ip >>> 8) & 0xff) + "." + (ip & 0xff);
	}
}
