package com.adventnet.wifi.mediation.parser;

import java.util.List;

/**
 * The values of a command line reply as the Ericsson ABS drivers read them: a ResponseParser
 * (see its static parse methods) under the names those drivers use.
 */
public class ResultParser
{
	private final ResponseParser reply;

	private ResultParser(ResponseParser reply)
	{
		this.reply = reply;
	}

	/** "key separator value" lines from the line that holds the match text on. */
	public static ResultParser parse(String text, String match, String separator)
	{
		return new ResultParser(ResponseParser.parse(text, match, separator));
	}

	public static ResultParser parseSection(String text, String match, String separator, boolean regex, boolean ignoreCase)
	{
		return new ResultParser(ResponseParser.parse(text, match, separator, regex, ignoreCase));
	}

	/** A table whose header line holds the match text, its rows split at the separator. */
	public static ResultParser parseTable(String text, String match, String separator, boolean regex)
	{
		return new ResultParser(ResponseParser.parse(text, match, separator, regex));
	}

	public boolean isParsed()
	{
		return reply.isMatched();
	}

	public String getValue(String key)
	{
		return reply.getString(key);
	}

	public int getIntValue(String key)
	{
		return reply.getInt(key);
	}

	/** The leading number of the key's value, -1 when it has none. */
	public long getLongValue(String key)
	{
		String value = reply.getString(key);
		if (value == null)
		{
			return -1;
		}
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("^-?\\d+").matcher(value.trim());
		return m.find() ? Long.parseLong(m.group()) : -1;
	}

	public boolean getBooleanValue(String key)
	{
		return reply.getBoolean(key);
	}

	/** The table rows, each a map from its first value to the List of its values. */
	public List getResultList()
	{
		return reply.getRows();
	}

	/** The reader of the reply. */
	public ResponseParser getResponseParser()
	{
		return reply;
	}
}
