package com.adventnet.nba.meta;

/**
 * A field of the behaviour-analysis engine's records and events (a flow's source address, an
 * event's distribution of ports, ...): its catalog id and name.
 */
public class Field
{
	private final Long id;
	private final String name;

	public Field(Long id, String name)
	{
		this.id = id;
		this.name = name;
	}

	public Long getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}
}
