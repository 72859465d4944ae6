package com.adventnet.nms.util;

import com.calvodex.opmanager.server.discovery.Ipv6Util;

/**
 * The IPv6 helpers shared by the server.
 */
public class IPv6UtilManager
{
	private static final Ipv6Util util = new Ipv6Util();

	public static Ipv6Util getIpv6Util()
	{
		return util;
	}
}
