package com.adventnet.nba.meta;

/**
 * A problem the engine can find in traffic (a scan, a flood, ...): its id and name, its class
 * (ProblemClassCatalog id), its severity (SeverityCatalog id) and its state (1 enabled).
 */
public class Problem
{
	private final Long id;
	private final String name;
	private final Long cls;
	private final Long severity;
	private final Long state;

	public Problem(Long id, String name, Long cls, Long severity, Long state)
	{
		this.id = id;
		this.name = name;
		this.cls = cls;
		this.severity = severity;
		this.state = state;
	}

	public Long getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}

	public Long getCls()
	{
		return cls;
	}

	public Long getSeverity()
	{
		return severity;
	}

	public Long getState()
	{
		return state;
	}

	public String toString()
	{
		return "<Problem id=\"" + id + "\" name=\"" + name + "\" cls=\"" + cls + "\" severity=\"" + severity + "\" state=\"" + state + "\"/>";
	}
}
