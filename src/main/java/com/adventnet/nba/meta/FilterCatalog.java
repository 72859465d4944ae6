/*
 * Keeps one RuleSet per FilterKey in a TreeMap ordered by FilterKey.compareTo, with every access
 * synchronized on the singleton.
 */
package com.adventnet.nba.meta;

import com.adventnet.nba.rules.RuleSet;

import java.util.TreeMap;

/**
 * The rule sets of the engine's filters, by filter key.
 */
public class FilterCatalog
{
	private static final FilterCatalog INSTANCE = new FilterCatalog();
	private final TreeMap<FilterKey, RuleSet> map = new TreeMap<FilterKey, RuleSet>();

	private FilterCatalog()
	{
	}

	public static FilterCatalog getInstance()
	{
		return INSTANCE;
	}

	public synchronized RuleSet get(FilterKey key)
	{
		return (key == null) ? null : map.get(key);
	}

	public synchronized void put(FilterKey key, RuleSet rset)
	{
		// A null key or rule set is ignored, so get returns null only for an absent key.
		if (key != null && rset != null)
		{
			map.put(key, rset);
		}
	}

	public synchronized RuleSet remove(FilterKey key)
	{
		return (key == null) ? null : map.remove(key);
	}
}
