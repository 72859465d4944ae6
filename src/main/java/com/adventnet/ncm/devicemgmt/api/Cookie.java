package com.adventnet.ncm.devicemgmt.api;

/**
 * One cookie of a device REST session: the name and the value taken from a Set-Cookie header.
 */
public class Cookie
{
	private final String name;
	private final String value;

	public Cookie(String name, String value)
	{
		this.name = name;
		this.value = value;
	}

	public String getName()
	{
		return name;
	}

	public String getValue()
	{
		return value;
	}
}
