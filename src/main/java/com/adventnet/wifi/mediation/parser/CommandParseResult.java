package com.adventnet.wifi.mediation.parser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

/**
 * The values a CommandSpec takes from a reply: one map per occurrence of the start marker, from
 * the marker to the list of values found after it.
 */
public class CommandParseResult
{
	private final CommandSpec spec;
	private final List valueMaps = new ArrayList();

	public CommandParseResult(CommandSpec spec)
	{
		this.spec = spec;
	}

	public void parse()
	{
		valueMaps.clear();
		String output = spec.getOutput();
		String start = spec.getStart();
		if (output == null || start == null)
		{
			return;
		}
		int from = output.indexOf(start);
		while (from != -1)
		{
			int begin = from + start.length();
			int lineEnd = output.indexOf('\n', begin);
			int stop = (lineEnd == -1) ? output.length() : lineEnd;
			if (spec.getEnd() != null)
			{
				int end = output.indexOf(spec.getEnd(), begin);
				if (end != -1 && end < stop)
				{
					stop = end;
				}
			}
			String separator = (spec.getSeparator() == null) ? " " : spec.getSeparator();
			String[] parts = output.substring(begin, stop).split(Pattern.quote(separator));
			List values = new ArrayList();
			for (int i = 0; i < parts.length; i++)
			{
				String value = parts[i].trim();
				if (value.length() > 0)
				{
					values.add(value);
				}
			}
			HashMap map = new HashMap();
			map.put(start, values);
			valueMaps.add(map);
			from = output.indexOf(start, stop);
		}
	}

	public boolean hasMatch()
	{
		return !valueMaps.isEmpty();
	}

	/** The maps of the occurrences, each from the start marker to its List of values. */
	public List getValueMaps()
	{
		return valueMaps;
	}
}
