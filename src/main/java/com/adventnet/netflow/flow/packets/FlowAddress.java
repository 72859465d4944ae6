package com.adventnet.netflow.flow.packets;

import java.math.BigInteger;
import java.net.InetAddress;

/**
 * An end address of a flow or of a sampled packet (IPv4 or IPv6).
 */
public class FlowAddress
{
	private final byte[] addr;

	public FlowAddress(byte[] addr)
	{
		this.addr = addr;
	}

	/** Whether both addresses are the same number (a land flow: source equals destination). */
	public boolean compAddrBigInt(FlowAddress other)
	{
		return other != null && addr != null && other.addr != null && new BigInteger(1, addr).equals(new BigInteger(1, other.addr));
	}

	/** The text form of the address; null when there is none. */
	public String getInetAddrStr()
	{
		try
		{
			return (addr == null) ? null : InetAddress.getByAddress(addr).getHostAddress();
		}
		catch (Exception e)
		{
			return null;
		}
	}
}
