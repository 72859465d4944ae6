package com.adventnet.nba.meta;

/**
 * A setting of the behaviour analysis engine (a parameter of its parameter file): its id and
 * value as text.
 */
public class Parameter
{
	private final String id;
	private final String value;

	public Parameter(String id, String value)
	{
		this.id = id;
		this.value = value;
	}

	public String getId()
	{
		return id;
	}

	public String getValue()
	{
		return value;
	}

	public String toString()
	{
		return id + "=" + value;
	}
}
