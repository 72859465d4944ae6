package com.adventnet.wifi.mediation.parser;

/**
 * What to take from a command's reply: the values after each start marker up to the following end
 * marker (the end of the line without one), split at the separator. For example the power values
 * of "One of: 1 5 10 20 maximum" with start "of:", end "maximum" and separator " ".
 */
public class CommandSpec
{
	private final String output;
	private final String start;
	private final String end;
	private final String separator;

	public CommandSpec(String output, String start, String end, String separator)
	{
		this.output = output;
		this.start = start;
		this.end = end;
		this.separator = separator;
	}

	public String getOutput()
	{
		return output;
	}

	public String getStart()
	{
		return start;
	}

	public String getEnd()
	{
		return end;
	}

	public String getSeparator()
	{
		return separator;
	}
}
