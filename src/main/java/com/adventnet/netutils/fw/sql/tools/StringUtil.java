package com.adventnet.netutils.fw.sql.tools;

import java.util.ArrayList;
import java.util.List;

/**
 * Text helpers of the native SQL loader.
 */
public class StringUtil
{
	private static final StringUtil INSTANCE = new StringUtil();

	public static StringUtil getInstance()
	{
		return INSTANCE;
	}

	/** The parts of the text between the separators, trimmed, empty parts left out. */
	public List splitToArrayList(String text, String separator)
	{
		List parts = new ArrayList();
		if (text == null)
		{
			return parts;
		}
		int from = 0;
		while (from <= text.length())
		{
			int index = text.indexOf(separator, from);
			String part = index < 0 ? text.substring(from) : text.substring(from, index);
			if (part.trim().length() > 0)
			{
				parts.add(part.trim());
			}
			if (index < 0)
			{
				break;
			}
			from = index + separator.length();
		}
		return parts;
	}
}
