package com.adventnet.nba.data;

import java.util.Comparator;

/**
 * The key events are kept under in the event cache: an event stream and a resource. An EventKey
 * made with a compare mode only compares keys (as a TreeMap's comparator): mode 1 by stream,
 * mode 2 by stream and then resource.
 */
public class EventKey implements Comparable, Comparator
{
	private Long stream = null;
	private Resource rsc = null;
	private long mode = 2;

	public EventKey(long mode)
	{
		this.mode = mode;
	}

	public EventKey(Long stream, Resource rsc)
	{
		this.stream = stream;
		this.rsc = rsc;
	}

	public Long getStream()
	{
		return stream;
	}

	public Resource getResource()
	{
		return rsc;
	}

	public int compare(Object a, Object b)
	{
		EventKey x = (EventKey) a;
		EventKey y = (EventKey) b;
		int c = cmp(x.stream, y.stream);
		if (c != 0 || mode == 1)
		{
			return c;
		}
		return cmp(x.rsc, y.rsc);
	}

	private static int cmp(Comparable a, Comparable b)
	{
		if (a == null || b == null)
		{
			return (a == null) ? ((b == null) ? 0 : -1) : 1;
		}
		return a.compareTo(b);
	}

	public int compareTo(Object o)
	{
		return compare(this, o);
	}

	public boolean equals(Object o)
	{
		return (o instanceof EventKey) && compare(this, o) == 0;
	}

	public int hashCode()
	{
		return ((stream == null) ? 0 : stream.hashCode()) * 31 + ((rsc == null) ? 0 : rsc.hashCode());
	}

	public String toString()
	{
		return "<EventKey stream=\"" + stream + "\">" + rsc + "</EventKey>";
	}
}
