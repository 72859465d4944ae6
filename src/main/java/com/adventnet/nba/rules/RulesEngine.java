package com.adventnet.nba.rules;

import com.adventnet.nba.data.Streamizable;

import java.util.TreeMap;

/**
 * The correlation rules of the behaviour-analysis engine, one rule set per data category
 * (flow, aggregate, correlate): an input is looked up against the rules of its category.
 */
public class RulesEngine
{
	private static final RulesEngine INSTANCE = new RulesEngine();
	private final TreeMap<Long, RulesSession> ctgyMap = new TreeMap<Long, RulesSession>();

	private RulesEngine()
	{
	}

	public static RulesEngine getInstance()
	{
		return INSTANCE;
	}

	/** Adds (or replaces) a rule under its category. */
	public synchronized void add(Rule rule)
	{
		if (rule == null || rule.getCtgy() == null)
		{
			return;
		}
		RulesSession rses = ctgyMap.get(rule.getCtgy());
		if (rses == null)
		{
			rses = new RulesSession(new RuleSet());
			ctgyMap.put(rule.getCtgy(), rses);
		}
		rses.getRuleSet().add(rule);
	}

	public synchronized Rule get(Long ctgy, Long id)
	{
		RulesSession rses = (ctgy == null) ? null : ctgyMap.get(ctgy);
		return (rses == null) ? null : rses.getRuleSet().get(id);
	}

	/** The ids of the rules of the data's category that the data satisfies. */
	public Long[] lookup(final Streamizable data)
	{
		RulesSession rses;
		synchronized (this)
		{
			rses = (data == null || data.getCtgy() == null) ? null : ctgyMap.get(data.getCtgy());
		}
		if (rses == null)
		{
			return null;
		}
		return rses.lookup(new Rule.FieldSource()
		{
			public Object get(Long field)
			{
				return data.get(field);
			}
		});
	}
}
