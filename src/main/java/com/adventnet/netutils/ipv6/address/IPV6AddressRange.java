package com.adventnet.netutils.ipv6.address;

import java.math.BigInteger;

/**
 * The addresses of an IPv6 prefix (address/length): membership, equality of two prefixes, and the
 * text beginnings that the addresses of the prefix have in their stored (full) form, for
 * "starts with" queries.
 */
public class IPV6AddressRange
{
	private static final BigInteger ALL = BigInteger.ONE.shiftLeft(128).subtract(BigInteger.ONE);

	private final int prefixLength;
	private final BigInteger first;

	public IPV6AddressRange(IPV6Address address, int prefixLength)
	{
		if (prefixLength < 0 || prefixLength > 128)
		{
			throw new IllegalArgumentException("Prefix length out of range: " + prefixLength);
		}
		this.prefixLength = prefixLength;
		this.first = address.toBigInteger().and(mask(prefixLength));
	}

	private static BigInteger mask(int length)
	{
		return ALL.xor(ALL.shiftRight(length));
	}

	public boolean contains(IPV6Address address)
	{
		return address.toBigInteger().and(mask(prefixLength)).equals(first);
	}

	/**
	 * The beginnings of the stored text of every address in the prefix: the hex digits the prefix
	 * fixes, and where the length ends inside a digit, one beginning per value that digit can take.
	 */
	public String[] getStartsWithAddressRange()
	{
		String text = new IPV6Address(first).toString();
		int fixedDigits = prefixLength / 4;
		int spareBits = prefixLength % 4;
		// position in the text after the fixed digits (a colon follows every fourth digit)
		String fixed = text.substring(0, fixedDigits + Math.max(0, (fixedDigits - 1) / 4));
		if (fixedDigits > 0 && fixedDigits % 4 == 0 && fixedDigits < 32 && spareBits > 0)
		{
			fixed = fixed + ":";
		}
		if (spareBits == 0)
		{
			return new String[] {fixed};
		}
		int digit = Character.digit(text.charAt(fixed.length()), 16);
		int count = 1 << (4 - spareBits);
		String[] result = new String[count];
		for (int i = 0; i < count; i++)
		{
			result[i] = fixed + Integer.toHexString(digit + i);
		}
		return result;
	}

	@Override
	public boolean equals(Object other)
	{
		return other instanceof IPV6AddressRange && ((IPV6AddressRange) other).prefixLength == prefixLength
				&& ((IPV6AddressRange) other).first.equals(first);
	}

	@Override
	public int hashCode()
	{
		return first.hashCode() * 31 + prefixLength;
	}

	@Override
	public String toString()
	{
		return new IPV6Address(first) + "/" + prefixLength;
	}
}
