package com.adventnet.nba.util;

/**
 * The least and greatest of the values set so far (such as the bytes per packet of the flows of
 * an event); both null before the first value.
 */
public class MinMax
{
	private Long min = null;
	private Long max = null;

	/** Takes in a value, widening the range to hold it; a null value is ignored. */
	public void set(Long value)
	{
		if (value == null)
		{
			return;
		}
		if (min == null || value.longValue() < min.longValue())
		{
			min = value;
		}
		if (max == null || value.longValue() > max.longValue())
		{
			max = value;
		}
	}

	public Long getMin()
	{
		return min;
	}

	public Long getMax()
	{
		return max;
	}

	public String toString()
	{
		return min + "-" + max;
	}
}
