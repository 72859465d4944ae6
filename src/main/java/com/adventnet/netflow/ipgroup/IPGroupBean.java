package com.adventnet.netflow.ipgroup;

/**
 * An IP group (IPGroups): its id, name and state (0 in use).
 */
public class IPGroupBean
{
	private final long id;
	private final String name;
	private final long state;

	public IPGroupBean(long id, String name, long state)
	{
		this.id = id;
		this.name = name;
		this.state = state;
	}

	public long getID()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}

	public long getState()
	{
		return state;
	}
}
