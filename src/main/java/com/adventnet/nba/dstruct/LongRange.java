package com.adventnet.nba.dstruct;

/**
 * A closed range of long values (IPv4 addresses, ports, ids); a single value is a range whose
 * start and end are that value.
 */
public class LongRange extends Range
{
	private long start;
	private long end;

	public LongRange()
	{
	}

	public LongRange(long point)
	{
		this(point, point);
	}

	public LongRange(long start, long end)
	{
		this.start = start;
		this.end = end;
	}

	public long getStart()
	{
		return start;
	}

	public void setStart(long start)
	{
		this.start = start;
	}

	public long getEnd()
	{
		return end;
	}

	public void setEnd(long end)
	{
		this.end = end;
	}

	public Object getSpan()
	{
		return Long.valueOf(end - start + 1);
	}

	public boolean includes(Object value)
	{
		long v;
		if (value instanceof Number && !(value instanceof java.math.BigInteger))
		{
			v = ((Number) value).longValue();
		}
		else if (value instanceof java.net.Inet4Address)
		{
			v = com.adventnet.nba.util.NbaUtil.tolong(((java.net.Inet4Address) value).getHostAddress());
		}
		else if (value instanceof java.math.BigInteger)
		{
			java.math.BigInteger b = (java.math.BigInteger) value;
			if (b.bitLength() > 63)
			{
				return false;
			}
			v = b.longValue();
		}
		else
		{
			return false;
		}
		return v >= start && v <= end;
	}

	/** The text the user gave for a range of one value: both of its ends. */
	public void setPointString(String point)
	{
		setStartString(point);
		setEndString(point);
	}
}
