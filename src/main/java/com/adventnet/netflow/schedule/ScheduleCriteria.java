package com.adventnet.netflow.schedule;

/**
 * One filter of a custom scheduled report: its type (SrcAddr, DstEntNet, Port, Protocol, TOS,
 * SSID, ...), up to three values (an address; a network and mask; a range of addresses), which
 * side it applies to ("true" for the source, "false" otherwise, "Wlc" for wireless fields) and
 * whether it excludes the matching flows.
 */
public class ScheduleCriteria
{
	private String type = null;
	private String value1 = null;
	private String value2 = null;
	private String value3 = null;
	private String source = null;
	private boolean exclude = false;

	public ScheduleCriteria(String type, String value1, String source, boolean exclude)
	{
		this(type, value1, null, null, source, exclude);
	}

	public ScheduleCriteria(String type, String value1, String value2, String source, boolean exclude)
	{
		this(type, value1, value2, null, source, exclude);
	}

	public ScheduleCriteria(String type, String value1, String value2, String value3, String source, boolean exclude)
	{
		this.type = type;
		this.value1 = value1;
		this.value2 = value2;
		this.value3 = value3;
		this.source = source;
		this.exclude = exclude;
	}

	public String getType()
	{
		return type;
	}

	public String getValue1()
	{
		return value1;
	}

	public String getValue2()
	{
		return value2;
	}

	public String getValue3()
	{
		return value3;
	}

	public String getSource()
	{
		return source;
	}

	public boolean isExclude()
	{
		return exclude;
	}
}
