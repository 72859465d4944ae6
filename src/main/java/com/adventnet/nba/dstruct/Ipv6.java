package com.adventnet.nba.dstruct;

import java.math.BigInteger;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;

/**
 * An IPv6 address as a value: kept as its 16 bytes, ordered as the unsigned 128-bit number,
 * usable as a map key.
 */
public class Ipv6 implements Comparable
{
	private final byte[] addr;

	public Ipv6(Inet6Address address)
	{
		this.addr = address.getAddress();
	}

	/** From the text form of an IPv6 address. */
	public Ipv6(String address)
	{
		try
		{
			InetAddress ia = InetAddress.getByName(address);
			if (!(ia instanceof Inet6Address))
			{
				throw new IllegalArgumentException("not an IPv6 address: " + address);
			}
			this.addr = ia.getAddress();
		}
		catch (UnknownHostException e)
		{
			throw new IllegalArgumentException("not an IPv6 address: " + address, e);
		}
	}

	/** From the unsigned 128-bit number of the address. */
	public Ipv6(BigInteger value)
	{
		if (value.signum() < 0 || value.bitLength() > 128)
		{
			throw new IllegalArgumentException("not a 128-bit address: " + value);
		}
		byte[] b = value.toByteArray();
		this.addr = new byte[16];
		int n = Math.min(b.length, 16);
		System.arraycopy(b, b.length - n, addr, 16 - n, n);
	}

	/** The 16 bytes of the address, most significant first. */
	public byte[] toArray()
	{
		return addr.clone();
	}

	/** The text form of the address. */
	public String getValue()
	{
		try
		{
			return InetAddress.getByAddress(addr).getHostAddress();
		}
		catch (UnknownHostException e)
		{
			throw new IllegalStateException(e);
		}
	}

	@Override
	public int compareTo(Object o)
	{
		byte[] other = ((Ipv6) o).addr;
		for (int i = 0; i < 16; i++)
		{
			int c = (addr[i] & 0xff) - (other[i] & 0xff);
			if (c != 0)
			{
				return c;
			}
		}
		return 0;
	}

	@Override
	public boolean equals(Object o)
	{
		return (o instanceof Ipv6) && Arrays.equals(addr, ((Ipv6) o).addr);
	}

	@Override
	public int hashCode()
	{
		return Arrays.hashCode(addr);
	}

	@Override
	public String toString()
	{
		return getValue();
	}
}
