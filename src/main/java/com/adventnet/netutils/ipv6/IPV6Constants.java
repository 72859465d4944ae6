package com.adventnet.netutils.ipv6;

/**
 * Constants of IPv6 address management.
 */
public class IPV6Constants
{
	/** Leading hex digits of global unicast addresses (2000::/3), as the addresses are stored. */
	public static final String[] GLOBAL_V6_PREFIX = {"2", "3"};
}
