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
}
