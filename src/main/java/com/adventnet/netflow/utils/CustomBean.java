package com.adventnet.netflow.utils;

/**
 * One criterion of a flow report: the field it is on (SSID, application, ...), the value, and
 * whether flows with that value are taken in (true) or left out (false).
 */
public class CustomBean
{
	private final String field;
	private final String value;
	private final boolean include;

	public CustomBean(String field, String value, boolean include)
	{
		this.field = field;
		this.value = value;
		this.include = include;
	}

	String getField()
	{
		return field;
	}

	String getValue()
	{
		return value;
	}

	boolean isInclude()
	{
		return include;
	}
}
