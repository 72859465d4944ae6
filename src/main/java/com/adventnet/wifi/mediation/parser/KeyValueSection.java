package com.adventnet.wifi.mediation.parser;

/**
 * A section of "key separator value" lines whose begin and end markers are regular expressions.
 */
public class KeyValueSection extends SectionParser
{
	public KeyValueSection(String text, String beginRegex, String endRegex, String separator)
	{
		super(text, beginRegex, endRegex, separator);
		setUseRegex(true);
	}
}
