/*
 * Represents a closed IPv6 range. includes turns an Inet6Address or BigInteger into an Ipv6 before
 * comparing it with both ends.
 */
package com.adventnet.nba.dstruct;

/**
 * A closed range of IPv6 addresses.
 */
public class Ipv6Range extends Range
{
	private final Ipv6 start;
	private final Ipv6 end;

	public Ipv6Range(Ipv6 start, Ipv6 end)
	{
		this.start = start;
		this.end = end;
	}

	public Object getSpan()
	{
		// Signum 1 reads each end's bytes as unsigned. Adding one counts both ends, so a range
		// whose start equals its end spans 1.
		return new java.math.BigInteger(1, end.toArray()).subtract(new java.math.BigInteger(1, start.toArray())).add(java.math.BigInteger.ONE);
	}

	public boolean includes(Object value)
	{
		Ipv6 v;
		if (value instanceof Ipv6)
		{
			v = (Ipv6) value;
		}
		else if (value instanceof java.net.Inet6Address)
		{
			v = new Ipv6((java.net.Inet6Address) value);
		}
		else if (value instanceof java.math.BigInteger)
		{
			v = new Ipv6((java.math.BigInteger) value);
		}
		else
		{
			return false;
		}
		return start.compareTo(v) <= 0 && end.compareTo(v) >= 0;
	}
}
