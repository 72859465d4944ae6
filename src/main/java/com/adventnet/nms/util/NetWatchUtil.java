package com.adventnet.nms.util;

import java.net.InetAddress;
import java.util.Vector;

/**
 * Name and address helpers of discovery: object names qualified with the domain, interface
 * name lists.
 */
public class NetWatchUtil
{
	public static int[] getAddrArray(String addr)
	{
		return WatchUtil.getAddrArray(addr);
	}

	/**
	 * The domain of a host: what follows the first dot of its canonical name. An empty host
	 * means this machine. "" when the name has no domain.
	 */
	public static String getDomainName(String host)
	{
		try
		{
			String name = (host == null || host.trim().length() == 0) ? InetAddress.getLocalHost().getCanonicalHostName() : InetAddress.getByName(host.trim()).getCanonicalHostName();
			if (WatchUtil.getAddrArray(name) != null)
			{
				return "";
			}
			int dot = name.indexOf('.');
			return dot > 0 ? name.substring(dot + 1) : "";
		}
		catch (Exception e)
		{
			return "";
		}
	}

	/** A name qualified with the domain (unless it is an address or already ends with it). */
	public static String getRealName(String name, String domainName)
	{
		if (name == null || domainName == null || domainName.length() == 0 || WatchUtil.getAddrArray(name) != null)
		{
			return name;
		}
		if (name.toLowerCase().endsWith("." + domainName.toLowerCase()))
		{
			return name;
		}
		return name + "." + domainName;
	}

	/** The name without the ".domain" ending, when it has it. */
	public static String truncateDomainName(String name, String domainName)
	{
		if (name == null || domainName == null || domainName.length() == 0)
		{
			return name;
		}
		String suffix = "." + domainName;
		if (name.toLowerCase().endsWith(suffix.toLowerCase()))
		{
			return name.substring(0, name.length() - suffix.length());
		}
		return name;
	}

	/** The addresses of interface names ("IF-" + address), the names that are addresses already kept as they are. */
	public static Vector getPureIpAddresses(Vector names)
	{
		Vector addrs = new Vector();
		if (names == null)
		{
			return addrs;
		}
		for (int i = 0; i < names.size(); i++)
		{
			String n = String.valueOf(names.elementAt(i));
			if (n.startsWith("IF-"))
			{
				n = n.substring(3);
			}
			addrs.addElement(n);
		}
		return addrs;
	}
}
