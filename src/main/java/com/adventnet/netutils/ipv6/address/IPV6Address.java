/*
 * Parses IPv6 text into a 128-bit number. The text is split once at "::", each side becomes 16-bit
 * groups, and the gap between them is filled with zeros. toString pads the hex back to 32 digits
 * and adds colons. Equality is by number, so different spellings of one address are equal.
 */
package com.adventnet.netutils.ipv6.address;

import java.math.BigInteger;

/**
 * One IPv6 address, parsed from any of its text forms ("2001:db8::1", "::ffff:10.0.0.1", with or
 * without a "/length" or "%zone" suffix). Its text is the full form the address tables store:
 * eight groups of four lower-case hex digits.
 */
public class IPV6Address
{
	private final BigInteger value;

	public IPV6Address(String address)
	{
		this.value = parse(address);
	}

	IPV6Address(BigInteger value)
	{
		this.value = value;
	}

	BigInteger toBigInteger()
	{
		return value;
	}

	private static BigInteger parse(String text)
	{
		if (text == null)
		{
			throw new IllegalArgumentException("No IPv6 address");
		}
		String address = text.trim();
		int cut = address.indexOf('/');
		if (cut >= 0)
		{
			// The prefix length is cut off before the zone, and neither one is part of the number.
			address = address.substring(0, cut);
		}
		cut = address.indexOf('%');
		if (cut >= 0)
		{
			address = address.substring(0, cut);
		}
		// The -1 limit keeps empty ends, so "::1" gives ["", "1"], while "1::2::3" gives three
		// parts and is rejected.
		String[] halves = address.split("::", -1);
		if (halves.length > 2)
		{
			throw new IllegalArgumentException("Not an IPv6 address: " + text);
		}
		int[] head = groups(halves[0], text);
		int[] tail = halves.length == 2 ? groups(halves[1], text) : new int[0];
		// Without "::" there must be exactly eight groups. With it there can be at most seven, so
		// "::" stands for at least one zero group. For example "2001:db8::1" gives 2 + 1 = 3
		// groups.
		if (halves.length == 1 ? head.length != 8 : head.length + tail.length > 7)
		{
			throw new IllegalArgumentException("Not an IPv6 address: " + text);
		}
		int[] all = new int[8];
		System.arraycopy(head, 0, all, 0, head.length);
		// The tail is aligned to the right end, so the groups between head and tail stay zero.
		System.arraycopy(tail, 0, all, 8 - tail.length, tail.length);
		BigInteger result = BigInteger.ZERO;
		for (int group : all)
		{
			// Each group shifts the value 16 bits left, so the first group ends up most
			// significant.
			result = result.shiftLeft(16).or(BigInteger.valueOf(group));
		}
		return result;
	}

	/** The 16-bit groups of a part without "::"; a trailing dotted IPv4 address counts as two. */
	private static int[] groups(String part, String text)
	{
		if (part.length() == 0)
		{
			return new int[0];
		}
		String[] tokens = part.split(":", -1);
		// A dotted IPv4 address at the end takes two slots.
		int[] result = new int[tokens.length + (tokens[tokens.length - 1].indexOf('.') >= 0 ? 1 : 0)];
		for (int i = 0; i < tokens.length; i++)
		{
			String token = tokens[i];
			if (i == tokens.length - 1 && token.indexOf('.') >= 0)
			{
				String[] octets = token.split("\\.", -1);
				if (octets.length != 4)
				{
					throw new IllegalArgumentException("Not an IPv6 address: " + text);
				}
				int[] bytes = new int[4];
				for (int j = 0; j < 4; j++)
				{
					bytes[j] = Integer.parseInt(octets[j]);
					if (bytes[j] < 0 || bytes[j] > 255)
					{
						throw new IllegalArgumentException("Not an IPv6 address: " + text);
					}
				}
				result[i] = (bytes[0] << 8) | bytes[1];
				result[i + 1] = (bytes[2] << 8) | bytes[3];
			}
			else
			{
				if (token.length() == 0 || token.length() > 4)
				{
					throw new IllegalArgumentException("Not an IPv6 address: " + text);
				}
				// The token must have one to four digits, so the value fits in 16 bits.
				result[i] = Integer.parseInt(token, 16);
			}
		}
		return result;
	}

	@Override
	public boolean equals(Object other)
	{
		return other instanceof IPV6Address && ((IPV6Address) other).value.equals(value);
	}

	@Override
	public int hashCode()
	{
		return value.hashCode();
	}

	@Override
	public String toString()
	{
		// toString(16) drops leading zeros, so the hex is padded back to 32 digits.
		String hex = value.toString(16);
		StringBuilder full = new StringBuilder();
		for (int i = hex.length(); i < 32; i++)
		{
			full.append('0');
		}
		full.append(hex);
		// Colons are inserted from the right end towards the left, so each earlier position stays
		// valid. The positions 28, 24, … 4 give eight groups, for example "::1" becomes
		// 0000:0000:0000:0000:0000:0000:0000:0001.
		for (int i = 28; i > 0; i -= 4)
		{
			full.insert(i, ':');
		}
		return full.toString();
	}
}
