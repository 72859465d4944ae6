package com.adventnet.wifi.mediation.parser;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A section of a device's command line reply: the text after a begin marker up to the next end
 * marker (the end of the reply without one), and how its lines hold values: "key separator value",
 * the first separator of the line splitting it (a blank separator: the first run of blanks). A
 * section without separator is only read as text. The markers are plain text unless
 * setUseRegex(true) makes them regular expressions.
 */
public class SectionParser
{
	private final String text;
	private final String begin;
	private final String end;
	private final String separator;
	private boolean useRegex;
	private boolean multipleRecords;
	private String recordKey;

	public SectionParser(String text, String begin, String end, String separator)
	{
		this.text = text;
		this.begin = begin;
		this.end = end;
		this.separator = separator;
	}

	public void setUseRegex(boolean useRegex)
	{
		this.useRegex = useRegex;
	}

	/** true: every occurrence of the section is read, not only the first. */
	public void setMultipleRecords(boolean multipleRecords)
	{
		this.multipleRecords = multipleRecords;
	}

	/** The key whose every line starts a new record of the section. */
	public void setRecordKey(String recordKey)
	{
		this.recordKey = recordKey;
	}

	public String getRecordKey()
	{
		return recordKey;
	}

	public String getSeparator()
	{
		return separator;
	}

	/** The texts of the section's occurrences, the first only unless multiple records are read. */
	public List getSections()
	{
		List sections = new ArrayList();
		if (text == null || begin == null)
		{
			return sections;
		}
		Matcher b = pattern(begin).matcher(text);
		int from = 0;
		while (b.find(from))
		{
			int start = b.end();
			int stop = text.length();
			if (end != null)
			{
				Matcher e = pattern(end).matcher(text);
				if (e.find(start))
				{
					stop = e.start();
				}
			}
			sections.add(text.substring(start, stop));
			if (!multipleRecords || stop >= text.length())
			{
				break;
			}
			from = Math.max(stop, start + 1);
		}
		return sections;
	}

	private Pattern pattern(String marker)
	{
		return Pattern.compile(useRegex ? marker : Pattern.quote(marker));
	}
}
