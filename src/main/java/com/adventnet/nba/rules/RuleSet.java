package com.adventnet.nba.rules;

import java.util.TreeMap;

/**
 * A set of rules by id (the rules of one filter, such as the discard-facts filter or the
 * reserved address categories).
 */
public class RuleSet
{
	private final TreeMap<Long, Rule> rules = new TreeMap<Long, Rule>();

	public synchronized void add(Rule rule)
	{
		if (rule != null && rule.getId() != null)
		{
			rules.put(rule.getId(), rule);
		}
	}

	public synchronized Rule get(Long id)
	{
		return (id == null) ? null : rules.get(id);
	}

	/** The id of the rule of that name; null when the set has none. */
	public synchronized Long getId(String name)
	{
		for (Rule r : rules.values())
		{
			if (name != null && name.equals(r.getName()))
			{
				return r.getId();
			}
		}
		return null;
	}

	/** The names of the rules, in id order; null when the set is empty. */
	public synchronized String[] getNameList()
	{
		if (rules.isEmpty())
		{
			return null;
		}
		String[] names = new String[rules.size()];
		int i = 0;
		for (Rule r : rules.values())
		{
			names[i++] = r.getName();
		}
		return names;
	}

	public synchronized Rule[] getList()
	{
		return rules.values().toArray(new Rule[0]);
	}

	public synchronized long size()
	{
		return rules.size();
	}

	public synchronized String toString()
	{
		StringBuilder sb = new StringBuilder();
		for (Rule r : rules.values())
		{
			sb.append("      ").append(r).append("\r\n");
		}
		return sb.toString();
	}
}
