package com.adventnet.nba.dstruct;

/**
 * A closed range of values of a field, as a filter rule holds it: the texts the user gave for
 * its ends, and whether the range excludes rather than includes.
 */
public abstract class Range
{
	private String startString = null;
	private String endString = null;
	private boolean excl = false;
	private Object mapping = null;

	public void setStartString(String startString)
	{
		this.startString = startString;
	}

	public void setEndString(String endString)
	{
		this.endString = endString;
	}

	public void setExcl(boolean excl)
	{
		this.excl = excl;
	}

	public boolean isExcl()
	{
		return excl;
	}

	/** What the range stands for in an index (the rules that hold it); null when nothing. */
	public Object getMapping()
	{
		return mapping;
	}

	public void setMapping(Object mapping)
	{
		this.mapping = mapping;
	}

	/** The number of values in the range (a Long, or a BigInteger for IPv6). */
	public abstract Object getSpan();

	/** Whether the value (a number, an address or an Ipv6) lies in the range, ends included. */
	public abstract boolean includes(Object value);
}
