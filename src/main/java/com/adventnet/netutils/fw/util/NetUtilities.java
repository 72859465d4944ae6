package com.adventnet.netutils.fw.util;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * IPv4 arithmetic of the tools module (addresses as numbers, subnet ranges, network addresses),
 * name look-ups, and the rate and utilization of interface byte counts.
 */
public class NetUtilities
{
	/** The four octets of a dotted IPv4 address. */
	public static int[] getAddrArray(String address)
	{
		String[] parts = address.trim().split("\\.");
		if (parts.length != 4)
		{
			throw new IllegalArgumentException("Not an IPv4 address: " + address);
		}
		int[] octets = new int[4];
		for (int i = 0; i < 4; i++)
		{
			octets[i] = Integer.parseInt(parts[i].trim());
			if (octets[i] < 0 || octets[i] > 255)
			{
				throw new IllegalArgumentException("Not an IPv4 address: " + address);
			}
		}
		return octets;
	}

	/** A dotted IPv4 address as a number (a.b.c.d = a*2^24 + b*2^16 + c*2^8 + d). */
	public static long getAddrLong(String address)
	{
		int[] octets = getAddrArray(address);
		return ((long) octets[0] << 24) | ((long) octets[1] << 16) | ((long) octets[2] << 8) | octets[3];
	}

	/** A number as a dotted IPv4 address. */
	public static String convertAddr(long address)
	{
		return ((address >> 24) & 0xFF) + "." + ((address >> 16) & 0xFF) + "." + ((address >> 8) & 0xFF) + "." + (address & 0xFF);
	}

	private static int getPrefixLength(long mask)
	{
		return Long.bitCount(mask & 0xFFFFFFFFL);
	}

	/**
	 * First and last host address (as numbers) of the subnet of the address and mask: the network
	 * and broadcast addresses are left out, except for /31 and /32 where every address is a host.
	 */
	public static long[] getIPRange(String address, String mask)
	{
		long maskLong = getAddrLong(mask);
		long network = getAddrLong(address) & maskLong;
		long broadcast = network | (~maskLong & 0xFFFFFFFFL);
		if (getPrefixLength(maskLong) >= 31)
		{
			return new long[]{network, broadcast};
		}
		return new long[]{network + 1, broadcast - 1};
	}

	/** Network address of the address under the mask. */
	public static String getSubnetAddress(String address, String mask)
	{
		return convertAddr(getAddrLong(address) & getAddrLong(mask));
	}

	public static String getNetAddr(String address, String mask)
	{
		return getSubnetAddress(address, mask);
	}

	/** Network address of the address under the mask, as "network/prefix-length". */
	public static String getSubnetAddresscidr(String address, String mask)
	{
		return getSubnetAddress(address, mask) + "/" + getPrefixLength(getAddrLong(mask));
	}

	/** First and last host address of a "network/prefix-length" block. */
	public static String[] getStartandEndIP(String cidr)
	{
		String[] parts = cidr.trim().split("/");
		int prefix = Integer.parseInt(parts[1].trim());
		long mask = prefix == 0 ? 0 : (0xFFFFFFFFL << (32 - prefix)) & 0xFFFFFFFFL;
		long[] range = getIPRange(parts[0], convertAddr(mask));
		return new String[]{convertAddr(range[0]), convertAddr(range[1])};
	}

	/** True when subnets may overlap in IP address management (StaticProperty IPAM_SUBNET_OVERLAP). */
	public static Boolean isSubnetOverlapped()
	{
		return Boolean.valueOf(Boolean.parseBoolean(CommonUtil.getStaticPropertyValue("IPAM_SUBNET_OVERLAP")));
	}

	/** Address of the host name (or the address itself), or null when it cannot be resolved. */
	public static String getIP(String host)
	{
		try
		{
			return InetAddress.getByName(host.trim()).getHostAddress();
		}
		catch (UnknownHostException | RuntimeException ex)
		{
			return null;
		}
	}

	/** Name of the address by a reverse look-up; the address itself when it has no name. */
	public static String getDNSName(String address)
	{
		try
		{
			return InetAddress.getByName(address.trim()).getCanonicalHostName();
		}
		catch (UnknownHostException | RuntimeException ex)
		{
			return address;
		}
	}

	/**
	 * Rate in bits per second of the bytes counted over the interval (seconds), written with a
	 * decimal comma and two decimals, as the bandwidth views read it back.
	 */
	public static String convertSpeedValue(long bytes, String timeInterval)
	{
		double seconds = Double.parseDouble(timeInterval.trim());
		double bps = seconds > 0 ? bytes * 8d / seconds : 0d;
		return format(bps);
	}

	/** Percentage of the interface speed (bits per second) that the bytes of the interval used. */
	public static String convertUtilizationValue(long bytes, String ifSpeed, String timeInterval)
	{
		double seconds = Double.parseDouble(timeInterval.trim());
		double speed = Double.parseDouble(ifSpeed.trim());
		double percent = (seconds > 0 && speed > 0) ? bytes * 8d * 100d / (speed * seconds) : 0d;
		return format(percent);
	}

	private static String format(double value)
	{
		NumberFormat format = NumberFormat.getInstance(Locale.FRANCE);
		format.setGroupingUsed(false);
		format.setMinimumFractionDigits(2);
		format.setMaximumFractionDigits(2);
		return format.format(value);
	}
}
