package com.adventnet.nba.meta;

/**
 * The key of a filter of the engine: the filter type (2 per-stream transform filter, 3 discard
 * facts, 4 disable resources, 5/8 reserved IPv4/IPv6 categories, 7 topology, ...) and the id
 * it applies to (a stream id, or -1 for all).
 */
public class FilterKey implements Comparable
{
	private final long type;
	private final Long id;

	public FilterKey(long type, Long id)
	{
		this.type = type;
		this.id = id;
	}

	public long getType()
	{
		return type;
	}

	public Long getId()
	{
		return id;
	}

	public int compareTo(Object o)
	{
		FilterKey k = (FilterKey) o;
		int c = Long.compare(type, k.type);
		if (c != 0)
		{
			return c;
		}
		long a = (id == null) ? Long.MIN_VALUE : id.longValue();
		long b = (k.id == null) ? Long.MIN_VALUE : k.id.longValue();
		return Long.compare(a, b);
	}

	public boolean equals(Object o)
	{
		return (o instanceof FilterKey) && compareTo(o) == 0;
	}

	public int hashCode()
	{
		return Long.hashCode(type) * 31 + ((id == null) ? 0 : id.hashCode());
	}

	public String toString()
	{
		return "<FilterKey type=\"" + type + "\" id=\"" + id + "\"/>";
	}
}
