package com.adventnet.nba.util;

/**
 * A mutable long: a counter or sum kept as the value of a map entry and updated in place.
 */
public class XLong
{
	private long value = 0;

	public XLong()
	{
	}

	public long getlong()
	{
		return value;
	}

	public void setlong(long value)
	{
		this.value = value;
	}

	@Override
	public String toString()
	{
		return String.valueOf(value);
	}
}
