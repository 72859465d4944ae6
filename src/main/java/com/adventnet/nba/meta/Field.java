package com.adventnet.nba.meta;

/**
 * A field of the behaviour-analysis engine's records and events (a flow's source address, an
 * event's distribution of ports, ...): its catalog id and name, and the type (DataTypeCatalog id)
 * of its values.
 */
public class Field
{
	private final Long id;
	private final String name;
	private final Long type;

	public Field(Long id, String name)
	{
		this(id, name, null);
	}

	public Field(Long id, String name, Long type)
	{
		this.id = id;
		this.name = name;
		this.type = type;
	}

	public Long getType()
	{
		return type;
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
