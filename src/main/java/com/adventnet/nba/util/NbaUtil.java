package com.adventnet.nba.util;

import java.math.BigInteger;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

/**
 * Address arithmetic of the behaviour-analysis engine: IPv4 addresses as unsigned 32-bit longs,
 * IPv6 addresses as unsigned 128-bit BigIntegers, their network and broadcast addresses for a
 * mask length, and big-endian byte forms of numbers for building keys.
 */
public class NbaUtil
{
	public static final BigInteger MINIPV6 = BigInteger.ZERO;
	public static final BigInteger MAXIPV6 = BigInteger.ONE.shiftLeft(128).subtract(BigInteger.ONE);
	private static final long MAXIPV4 = 0xFFFFFFFFL;

	/** The dotted text of an IPv4 address held as a long, e.g. 3232235777 is 192.168.1.1. */
	public static String toAddr(long ip)
	{
		return ((ip >>> 24) & 0xff) + "." + ((ip >>> 16) & 0xff) + "." + ((ip >>> 8) & 0xff) + "." + (ip & 0xff);
	}

	/** The long of a dotted IPv4 address; -1 for text that is not one. */
	public static long tolong(String ip)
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
		long v = 0;
		for (String p : parts)
		{
			int b;
			try
			{
				b = Integer.parseInt(p);
			}
			catch (NumberFormatException e)
			{
				return -1;
			}
			if (b < 0 || b > 255)
			{
				return -1;
			}
			v = (v << 8) | b;
		}
		return v;
	}

	public static Inet4Address toInet4Address(long ip)
	{
		try
		{
			return (Inet4Address) InetAddress.getByAddress(toBytes(ip, 4));
		}
		catch (UnknownHostException e)
		{
			throw new IllegalArgumentException(e);
		}
	}

	/** The low len bytes of value, most significant first. */
	public static byte[] toBytes(long value, int len)
	{
		byte[] b = new byte[len];
		for (int i = len - 1; i >= 0; i--)
		{
			b[i] = (byte) (value & 0xff);
			value >>>= 8;
		}
		return b;
	}

	/** The byte arrays of the list one after the other. */
	public static byte[] concatenate(List byteList)
	{
		int len = 0;
		for (Object o : byteList)
		{
			len += ((byte[]) o).length;
		}
		byte[] all = new byte[len];
		int pos = 0;
		for (Object o : byteList)
		{
			byte[] b = (byte[]) o;
			System.arraycopy(b, 0, all, pos, b.length);
			pos += b.length;
		}
		return all;
	}

	/** The unsigned number of a big-endian byte array (an address's bytes). */
	public static BigInteger getBigIntPositive(byte[] bytes)
	{
		return new BigInteger(1, bytes);
	}

	/** The unsigned 128-bit number of an IPv6 address text; null for text that is not one. */
	public static BigInteger getBigInt(String ipv6)
	{
		if (ipv6 == null)
		{
			return null;
		}
		try
		{
			InetAddress ia = InetAddress.getByName(ipv6.trim());
			return (ia instanceof Inet6Address) ? new BigInteger(1, ia.getAddress()) : null;
		}
		catch (UnknownHostException e)
		{
			return null;
		}
	}

	/** The text of an IPv6 address held as a number. */
	public static String getIpv6Addr(BigInteger value)
	{
		byte[] b = value.toByteArray();
		byte[] addr = new byte[16];
		int n = Math.min(b.length, 16);
		System.arraycopy(b, b.length - n, addr, 16 - n, n);
		try
		{
			return InetAddress.getByAddress(addr).getHostAddress();
		}
		catch (UnknownHostException e)
		{
			throw new IllegalArgumentException(e);
		}
	}

	private static long v4Mask(int mask)
	{
		return (mask <= 0) ? 0 : (MAXIPV4 << (32 - Math.min(mask, 32))) & MAXIPV4;
	}

	private static BigInteger v6Mask(int mask)
	{
		int m = Math.max(0, Math.min(mask, 128));
		return MAXIPV6.shiftRight(128 - m).shiftLeft(128 - m);
	}

	public static long getNetIp(long ip, byte mask)
	{
		return ip & v4Mask(mask);
	}

	public static BigInteger getNetIp(BigInteger ip, byte mask)
	{
		return ip.and(v6Mask(mask & 0xFF));
	}

	public static long getBroadcastIp(long ip, int mask)
	{
		return (ip & v4Mask(mask)) | (~v4Mask(mask) & MAXIPV4);
	}

	public static BigInteger getBroadcast(BigInteger ip, int mask)
	{
		return ip.and(v6Mask(mask)).or(MAXIPV6.andNot(v6Mask(mask)));
	}

	/** Whether the address is the network address of its subnet of the given mask length. */
	public static boolean isNet(long ip, int mask)
	{
		return ip == getNetIp(ip, (byte) mask);
	}

	public static boolean isNet(BigInteger ip, int mask)
	{
		return ip != null && ip.equals(ip.and(v6Mask(mask)));
	}

	/** Whether the address is the broadcast address of its subnet of the given mask length. */
	public static boolean isBroadcast(long ip, int mask)
	{
		return ip == getBroadcastIp(ip, mask);
	}

	public static boolean isBroadcast(BigInteger ip, int mask)
	{
		return ip != null && ip.equals(getBroadcast(ip, mask));
	}
}
