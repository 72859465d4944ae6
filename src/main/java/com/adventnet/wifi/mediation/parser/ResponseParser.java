package com.adventnet.wifi.mediation.parser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the values of a section of a device's reply (SectionParser): each "key separator value"
 * line gives the key a value, a key met more than once keeps all its values in order. With a
 * record key, each line of that key starts a record, a map of the keys of its lines.
 * <p>
 * The static parse methods read a reply from the line that holds a match text on: its "key
 * separator value" lines (getString, getInt, getBoolean), and the lines after the matched one as
 * table rows split at the separator (getRows).
 */
public class ResponseParser
{
	private final SectionParser section;
	private boolean parsed;
	private boolean found;
	private String matchedText;
	private final LinkedHashMap values = new LinkedHashMap();
	private final List records = new ArrayList();

	private final List rows = new ArrayList();

	public ResponseParser(SectionParser section)
	{
		this.section = section;
	}

	public static ResponseParser parse(String reply, String match, String separator)
	{
		return parse(reply, match, separator, false, false);
	}

	/** @param regex true: the separator is a regular expression ("\\|") */
	public static ResponseParser parse(String reply, String match, String separator, boolean regex)
	{
		return parse(reply, match, separator, regex, false);
	}

	/** @param ignoreCase true: the match text is found in any letter case */
	public static ResponseParser parse(String reply, String match, String separator, boolean regex, boolean ignoreCase)
	{
		ResponseParser parser = new ResponseParser(null);
		parser.parsed = true;
		if (reply == null || match == null)
		{
			return parser;
		}
		int at = ignoreCase ? reply.toLowerCase().indexOf(match.toLowerCase()) : reply.indexOf(match);
		if (at == -1)
		{
			return parser;
		}
		parser.found = true;
		int lineStart = Math.max(reply.lastIndexOf('\n', at), reply.lastIndexOf('\r', at)) + 1;
		parser.matchedText = reply.substring(lineStart);
		String[] lines = parser.matchedText.split("\r?\n|\r");
		String split = regex ? separator : Pattern.quote(separator);
		for (int i = 0; i < lines.length; i++)
		{
			String[] cells = lines[i].trim().split(split);
			List values = new ArrayList();
			for (int c = 0; c < cells.length; c++)
			{
				if (cells[c].trim().length() > 0)
				{
					values.add(cells[c].trim());
				}
			}
			if (values.size() >= 2 && cells[0].trim().length() > 0)
			{
				String key = cells[0].trim().replaceAll("[\\s.]+$", "");
				StringBuffer value = new StringBuffer();
				for (int c = 1; c < cells.length; c++)
				{
					value.append((c > 1) ? separatorText(separator, regex) : "").append(cells[c].trim());
				}
				addValue(parser.values, key, value.toString().trim());
			}
			if (i > 0 && !values.isEmpty())
			{
				HashMap row = new HashMap();
				row.put(values.get(0), values);
				parser.rows.add(row);
			}
		}
		return parser;
	}

	private static String separatorText(String separator, boolean regex)
	{
		return regex ? separator.replace("\\", "") : separator;
	}

	/** True when the reply holds the match text. */
	public boolean isMatched()
	{
		return parse();
	}

	/**
	 * The lines after the matched one that hold values, each a map from its first value to the
	 * List of its values.
	 */
	public List getRows()
	{
		parse();
		return rows;
	}

	/** The key's first value as a truth: true, yes, enable(d), on or 1 (any case). */
	public boolean getBoolean(String key)
	{
		String value = getString(key);
		if (value == null)
		{
			return false;
		}
		String text = value.trim().toLowerCase();
		return text.equals("true") || text.equals("yes") || text.startsWith("enable") || text.equals("on") || text.equals("1");
	}

	/** Reads the section; false when the reply does not hold it. */
	public boolean parse()
	{
		if (parsed)
		{
			return found;
		}
		parsed = true;
		List sections = section.getSections();
		found = !sections.isEmpty();
		if (!found)
		{
			return false;
		}
		StringBuffer all = new StringBuffer();
		String separator = section.getSeparator();
		String recordKey = section.getRecordKey();
		HashMap record = null;
		for (int s = 0; s < sections.size(); s++)
		{
			String text = (String) sections.get(s);
			all.append(text);
			if (separator == null)
			{
				continue;
			}
			String[] lines = text.split("\r?\n|\r");
			for (int i = 0; i < lines.length; i++)
			{
				String[] pair = split(lines[i].trim(), separator);
				if (pair == null)
				{
					continue;
				}
				addValue(values, pair[0], pair[1]);
				if (recordKey != null && recordKey.equals(pair[0]))
				{
					record = new LinkedHashMap();
					records.add(record);
				}
				if (record != null)
				{
					record.put(pair[0], pair[1]);
				}
			}
		}
		if (recordKey == null && !values.isEmpty())
		{
			HashMap single = new LinkedHashMap();
			Object[] keys = values.keySet().toArray();
			for (int i = 0; i < keys.length; i++)
			{
				single.put(keys[i], getString((String) keys[i]));
			}
			records.add(single);
		}
		matchedText = all.toString();
		return true;
	}

	/** The text of the section, or null when the reply does not hold it. */
	public String getMatchedText()
	{
		parse();
		return matchedText;
	}

	/** Key to value (String), or to the List of its values when the key occurs more than once. */
	public Map getValueMap()
	{
		parse();
		return values;
	}

	/** The records (maps of key to value), in the order of the reply. */
	public List getRecordList()
	{
		parse();
		return records;
	}

	public String getValue(String key)
	{
		return getString(key);
	}

	/** The first value of the key, or null. */
	public String getString(String key)
	{
		return getStringAt(key, 0);
	}

	/** The index-th value of the key, or null. */
	public String getStringAt(String key, int index)
	{
		parse();
		Object value = values.get(key);
		if (value instanceof List)
		{
			List list = (List) value;
			return (index < list.size()) ? (String) list.get(index) : null;
		}
		return (index == 0) ? (String) value : null;
	}

	/** The leading number of the key's first value, -1 when it has none. */
	public int getInt(String key)
	{
		return getIntAt(key, 0, null);
	}

	/** The leading number of the key's index-th value, else the default (-1 for none). */
	public int getIntAt(String key, int index, Integer defaultValue)
	{
		int none = (defaultValue == null) ? -1 : defaultValue.intValue();
		String value = getStringAt(key, index);
		if (value == null)
		{
			return none;
		}
		Matcher m = Pattern.compile("^-?\\d+").matcher(value.trim());
		try
		{
			return m.find() ? Integer.parseInt(m.group()) : none;
		}
		catch (NumberFormatException e)
		{
			return none;
		}
	}

	private static String[] split(String line, String separator)
	{
		int at;
		int length;
		if (separator.trim().length() == 0)
		{
			Matcher m = Pattern.compile("\\s+").matcher(line);
			if (!m.find())
			{
				return null;
			}
			at = m.start();
			length = m.end() - m.start();
		}
		else
		{
			at = line.indexOf(separator);
			length = separator.length();
		}
		if (at <= 0)
		{
			return null;
		}
		String key = line.substring(0, at).trim();
		// dotted leaders of aligned labels ("Channel ......: 6")
		key = key.replaceAll("[\\s.]+$", "");
		return new String[] {key, line.substring(at + length).trim()};
	}

	private static void addValue(LinkedHashMap values, String key, String value)
	{
		Object old = values.get(key);
		if (old == null)
		{
			values.put(key, value);
		}
		else if (old instanceof List)
		{
			((List) old).add(value);
		}
		else
		{
			List list = new ArrayList();
			list.add(old);
			list.add(value);
			values.put(key, list);
		}
	}
}
