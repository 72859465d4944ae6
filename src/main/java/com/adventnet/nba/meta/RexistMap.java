package com.adventnet.nba.meta;

/**
 * A requisite of existence of an engine rule: under a resource context, events of a stream must
 * (isExist) or must not already be cached for the resources the input maps to.
 */
public class RexistMap
{
	private final Long context;
	private final Long stream;
	private final boolean exist;

	public RexistMap(Long context, Long stream, boolean exist)
	{
		this.context = context;
		this.stream = stream;
		this.exist = exist;
	}

	public Long getContext()
	{
		return context;
	}

	public Long getStream()
	{
		return stream;
	}

	public boolean isExist()
	{
		return exist;
	}
}
