package com.adventnet.nba.data;

import java.math.BigInteger;

/**
 * A resource events are kept for (a source address, a destination network, a link, ...): its
 * type (ResourceTypeCatalog id) and the number that identifies it within the type, with a name
 * for display. Resources are equal when type and number are.
 */
public class Resource implements Comparable
{
	private Long type = null;
	private BigInteger bigid = null;
	private String name = null;

	public Long getType()
	{
		return type;
	}

	public void setType(Long type)
	{
		this.type = type;
	}

	public BigInteger getBigId()
	{
		return bigid;
	}

	public void setBigId(BigInteger bigid)
	{
		this.bigid = bigid;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public int compareTo(Object o)
	{
		Resource r = (Resource) o;
		int c = compare(type, r.type);
		return (c != 0) ? c : compare(bigid, r.bigid);
	}

	private static int compare(Comparable a, Comparable b)
	{
		if (a == null || b == null)
		{
			return (a == null) ? ((b == null) ? 0 : -1) : 1;
		}
		return a.compareTo(b);
	}

	public boolean equals(Object o)
	{
		return (o instanceof Resource) && compareTo(o) == 0;
	}

	public int hashCode()
	{
		return ((type == null) ? 0 : type.hashCode()) * 31 + ((bigid == null) ? 0 : bigid.hashCode());
	}

	public String toString()
	{
		return "<Resource type=\"" + type + "\" id=\"" + bigid + "\" name=\"" + name + "\"/>";
	}
}
