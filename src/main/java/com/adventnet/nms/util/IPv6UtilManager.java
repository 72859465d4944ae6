package com.adventnet.nms.util;

import java.net.Inet6Address;
import java.net.InetAddress;

/**
 * The IPv6 helpers.
 */
public class IPv6UtilManager
{
	private static final IPv6Util util = new IPv6Util();

	public static IPv6Util getIpv6Util()
	{
		return util;
	}

	/** IPv6 address checks. */
	public static class IPv6Util
	{
		/** Whether the text is an IPv6 address literal (not a host name). */
		public boolean isIpv6Address(String host)
		{
			if (host == null || host.indexOf(':') < 0)
			{
				return false;
			}
			String h = host.trim();
			if (h.startsWith("[") && h.endsWith("]"))
			{
				h = h.substring(1, h.length() - 1);
			}
			if (!h.matches("[0-9A-Fa-f:.%a-zA-Z0-9]+"))
			{
				return false;
			}
			try
			{
				return InetAddress.getByName(h) instanceof Inet6Address;
			}
			catch (Exception e)
			{
				return false;
			}
		}
	}
}
