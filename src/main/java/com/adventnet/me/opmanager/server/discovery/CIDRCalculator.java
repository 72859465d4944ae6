package com.adventnet.me.opmanager.server.discovery;

import java.util.ArrayList;
import java.util.List;

/**
 * Address arithmetic of IPv4 ranges: how many addresses a range holds and which they are.
 */
public class CIDRCalculator
{
	/** Ranges larger than this (a /16) are refused, as no discovery walks more at once. */
	static final int MAX_ADDRESSES = 65536;

	private long network = -1;

	private long broadcast = -1;

	public CIDRCalculator()
	{
	}

	/** The block that ipAddress lies in under netMask (dotted), e.g. 10.1.2.3 and 255.255.255.0 give 10.1.2.0/24. */
	public CIDRCalculator(String ipAddress, String netMask)
	{
		long ip = toLong(ipAddress);
		long mask = toLong(netMask);
		if (ip >= 0 && mask >= 0)
		{
			network = ip & mask;
			broadcast = network | (~mask & 0xFFFFFFFFL);
		}
	}

	/** The first address of the block (its network address); null when the address or mask given was not IPv4. */
	public String getStartingIP()
	{
		return network < 0 ? null : toIp(network);
	}

	/** The last address of the block (its broadcast address); null when the address or mask given was not IPv4. */
	public String getFinalIP()
	{
		return broadcast < 0 ? null : toIp(broadcast);
	}

	/**
	 * The number of addresses from startIp to endIp, both included; 0 when either is not an IPv4
	 * address, the end comes before the start, or the range is larger than a /16.
	 */
	public int checkIP(String startIp, String endIp)
	{
		long start = toLong(startIp);
		long end = toLong(endIp);
		if (start < 0 || end < 0 || end < start)
		{
			return 0;
		}
		long count = end - start + 1;
		return count > MAX_ADDRESSES ? 0 : (int) count;
	}

	/** The count addresses beginning with startIp, in order (none past 255.255.255.255). */
	public List<String> getDevicesList(String startIp, int count)
	{
		List<String> ips = new ArrayList<String>();
		long start = toLong(startIp);
		if (start < 0)
		{
			return ips;
		}
		for (long ip = start; ip < start + count && ip <= 0xFFFFFFFFL; ip++)
		{
			ips.add(toIp(ip));
		}
		return ips;
	}

	static long toLong(String ip)
	{
		if (ip == null)
		{
			return -1;
		}
		String[] parts = ip.trim().split("\\.");
		if (parts.length != 4)
		{
			return -1;
		}
		long value = 0;
		for (String part : parts)
		{
			try
			{
				int octet = Integer.parseInt(part);
				if (octet < 0 || octet > 255)
				{
					return -1;
				}
				value = (value << 8) | octet;
			}
			catch (NumberFormatException e)
			{
				return -1;
			}
		}
		return value;
	}

	static String toIp(long value)
	{
		return ((value >> 24) & 0xFF) + "." + ((value >> 16) & 0xFF) + "." + ((value >> 8) & 0xFF) + "." + (value & 0xFF);
	}
}
