package com.adventnet.nba.meta;

/**
 * An input format of the engine (a flow export format): its id and name, which are those of the
 * record stream its records go to, and the class of its translatelet.
 */
public class Format
{
	private final Long id;
	private final String name;
	private final String translatelet;

	public Format(Long id, String name, String translatelet)
	{
		this.id = id;
		this.name = name;
		this.translatelet = translatelet;
	}

	public long getId()
	{
		return id.longValue();
	}

	public String getName()
	{
		return name;
	}

	public String getTranslatelet()
	{
		return translatelet;
	}

	public String toString()
	{
		return "<Format id=\"" + id + "\" name=\"" + name + "\" translatelet=\"" + translatelet + "\"/>";
	}
}
