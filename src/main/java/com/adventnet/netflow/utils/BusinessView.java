package com.adventnet.netflow.utils;

/**
 * An interface group (business view, row of BusinessView): id, name and combined speed of its
 * interfaces.
 */
public class BusinessView
{
	private final long id;
	private final String name;
	private final long speed;

	public BusinessView(long id, String name, long speed)
	{
		this.id = id;
		this.name = name;
		this.speed = speed;
	}

	public String getName()
	{
		return name;
	}

	public String toString()
	{
		return name + " (" + id + ", " + speed + ")";
	}
}
