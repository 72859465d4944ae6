package com.adventnet.nms.severity;

import java.awt.Color;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The severities of the server by name and value: Critical (1), Trouble (2), Attention (3) and
 * Service Down (4) rank above Clear (5); Info (6, the special purpose severity) and Unknown (7)
 * have no rank. The lower the value of a ranked severity, the more critical it is.
 */
public class SeverityInfo
{
	private static SeverityInfo instance = null;

	private final Map<String, Integer> byName = new LinkedHashMap<String, Integer>();
	private final Map<Integer, String> byValue = new LinkedHashMap<Integer, String>();
	/** Ranked severities, the most critical first. */
	private final List<Integer> criticality = new ArrayList<Integer>();

	private SeverityInfo()
	{
		add("Critical", 1);
		add("Trouble", 2);
		add("Attention", 3);
		add("Service Down", 4);
		add("Clear", 5);
		add("Info", 6);
		add("Unknown", 7);
		for (int v = 1; v <= 5; v++)
		{
			criticality.add(Integer.valueOf(v));
		}
	}

	private void add(String name, int value)
	{
		byName.put(name, Integer.valueOf(value));
		byValue.put(Integer.valueOf(value), name);
	}

	public static synchronized SeverityInfo getInstance()
	{
		if (instance == null)
		{
			instance = new SeverityInfo();
		}
		return instance;
	}

	/** The value of a severity name (any case); -1 when there is none of that name. */
	public int getValue(String name)
	{
		if (name != null)
		{
			for (Map.Entry<String, Integer> e : byName.entrySet())
			{
				if (e.getKey().equalsIgnoreCase(name.trim()))
				{
					return e.getValue().intValue();
				}
			}
		}
		return -1;
	}

	/** The name of a severity value, null when there is none. */
	public String getName(int value)
	{
		return byValue.get(Integer.valueOf(value));
	}

	/** The colour a severity is drawn in: red, orange, yellow, purple, green, blue, grey. */
	public Color getColor(int value)
	{
		switch (value)
		{
		case 1:
			return Color.RED;
		case 2:
			return Color.ORANGE;
		case 3:
			return Color.YELLOW;
		case 4:
			return new Color(128, 0, 128);
		case 5:
			return Color.GREEN;
		case 6:
			return Color.BLUE;
		default:
			return Color.GRAY;
		}
	}

	public boolean contains(int value)
	{
		return byValue.containsKey(Integer.valueOf(value));
	}

	public int getClear()
	{
		return 5;
	}

	public int getUnknown()
	{
		return 7;
	}

	public int getSpecialPurposeSeverity()
	{
		return 6;
	}

	/**
	 * Above 0 when the first severity is more critical than the second, below 0 when less, 0 when
	 * equal; severities without rank are less critical than any ranked one.
	 */
	public int compare(int first, int second)
	{
		return rank(first) - rank(second);
	}

	private int rank(int value)
	{
		int i = criticality.indexOf(Integer.valueOf(value));
		return i < 0 ? -1 : criticality.size() - i;
	}

	/** An iterator over the ranked severities, from the most critical to clear. */
	public SeverityIterator getIterator()
	{
		return new SeverityIterator(criticality);
	}
}
