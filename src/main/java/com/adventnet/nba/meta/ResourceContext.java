package com.adventnet.nba.meta;

/**
 * A resource context of the engine: a way of mapping data to the resources it concerns (its
 * source address, its destination end point, ...), and the type (ResourceTypeCatalog id) of
 * those resources; null for the context of events, whose resource is their own.
 */
public class ResourceContext
{
	private final Long id;
	private final String name;
	private final Long type;

	public ResourceContext(Long id, String name, Long type)
	{
		this.id = id;
		this.name = name;
		this.type = type;
	}

	public Long getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}

	public Long getType()
	{
		return type;
	}
}
