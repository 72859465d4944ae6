package com.adventnet.netflow.ipgrp;

/**
 * The IPv4 addresses an application or IP group matches, held as longs: one address (type 0),
 * a start-end range (type 1) or a network with its mask (type 2). Getters of another type's
 * values answer -1.
 */
public class IpRange
{
	private static final long MAXIP = 0xFFFFFFFFL;

	private final long type;
	private long ip = -1;
	private long startIp = -1;
	private long endIp = -1;
	private long netIp = -1;
	private long maskIp = -1;

	public IpRange(long ip)
	{
		this.type = 0L;
		this.ip = ip;
	}

	public IpRange(long startIp, long endIp)
	{
		this.type = 1L;
		this.startIp = startIp;
		this.endIp = endIp;
	}

	/** A network: its address and its mask (e.g. 255.255.255.0 as a long). */
	public IpRange(long netIp, long maskIp, boolean network)
	{
		this.type = 2L;
		this.netIp = netIp;
		this.maskIp = maskIp;
	}

	public long getType()
	{
		return type;
	}

	public long getIp()
	{
		return ip;
	}

	public long getStartIp()
	{
		return startIp;
	}

	public long getEndIp()
	{
		return endIp;
	}

	public long getNetIp()
	{
		return netIp;
	}

	public long getMaskIp()
	{
		return maskIp;
	}

	/**
	 * Whether the addresses are IPv4 addresses, a range does not end before it starts, and a
	 * network's mask is contiguous ones followed by zeros with no host bits set in the network.
	 */
	public boolean isValid()
	{
		if (type == 0L)
		{
			return inRange(ip);
		}
		if (type == 1L)
		{
			return inRange(startIp) && inRange(endIp) && startIp <= endIp;
		}
		if (!inRange(netIp) || !inRange(maskIp))
		{
			return false;
		}
		long hostBits = ~maskIp & MAXIP;
		return ((hostBits + 1) & hostBits) == 0 && (netIp & hostBits) == 0;
	}

	private static boolean inRange(long v)
	{
		return v >= 0 && v <= MAXIP;
	}
}
