package com.adventnet.nba.meta;

/**
 * A kind of event the engine makes (the algorithm that makes it): its id, name and the alias
 * shown to users.
 */
public class DataKind
{
	private final Long id;
	private final String name;
	private final String alias;

	public DataKind(Long id, String name, String alias)
	{
		this.id = id;
		this.name = name;
		this.alias = alias;
	}

	public Long getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}

	public String getAlias()
	{
		return alias;
	}
}
