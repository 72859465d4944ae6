package com.adventnet.nba.engine;

import com.adventnet.nba.data.Resource;
import com.adventnet.nba.data.Streamizable;
import com.adventnet.nba.data.Tuple;
import com.adventnet.nba.meta.FilterCatalog;
import com.adventnet.nba.meta.FilterKey;
import com.adventnet.nba.rules.Rule;
import com.adventnet.nba.rules.RuleSet;
import com.adventnet.nba.rules.RulesSession;

import java.util.TreeMap;

/**
 * Evaluates the engine's filters (FilterCatalog rule sets) against data: the ids of the rules of
 * the filter that the data satisfies. A record or event gives its field values; a resource gives
 * its number for every field, and only rules of its type (rule category) or of no type match it.
 */
public class FilterEngine
{
	private static final FilterEngine INSTANCE = new FilterEngine();
	private final TreeMap<FilterKey, RulesSession> sessions = new TreeMap<FilterKey, RulesSession>();

	private FilterEngine()
	{
	}

	public static FilterEngine getInstance()
	{
		return INSTANCE;
	}

	/** The rules session of the filter; null when the catalog has no rule set for it. */
	public synchronized RulesSession get(FilterKey fkey)
	{
		if (fkey == null)
		{
			return null;
		}
		RulesSession rses = sessions.get(fkey);
		RuleSet rset = FilterCatalog.getInstance().get(fkey);
		if (rses == null || rses.getRuleSet() != rset)
		{
			rses = (rset == null) ? null : new RulesSession(rset);
			if (rses == null)
			{
				sessions.remove(fkey);
			}
			else
			{
				sessions.put(fkey, rses);
			}
		}
		return rses;
	}

	public synchronized void remove(FilterKey fkey)
	{
		if (fkey != null)
		{
			sessions.remove(fkey);
		}
	}

	public Long[] lookup(final Streamizable data, FilterKey fkey)
	{
		RulesSession rses = get(fkey);
		if (rses == null || data == null)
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

	public Long[] lookup(final Tuple tuple, FilterKey fkey)
	{
		RulesSession rses = get(fkey);
		if (rses == null || tuple == null)
		{
			return null;
		}
		return rses.lookup(new Rule.FieldSource()
		{
			public Object get(Long field)
			{
				return tuple.get(field);
			}
		});
	}

	public Long[] lookup(final Resource rsc, FilterKey fkey)
	{
		RulesSession rses = get(fkey);
		if (rses == null || rsc == null)
		{
			return null;
		}
		Long[] ids = rses.lookup(new Rule.FieldSource()
		{
			public Object get(Long field)
			{
				return rsc.getBigId();
			}
		});
		java.util.ArrayList<Long> typed = new java.util.ArrayList<Long>();
		for (int i = 0; i < ids.length; i++)
		{
			Long ctgy = rses.getRuleSet().get(ids[i]).getCtgy();
			if (ctgy == null || ctgy.equals(rsc.getType()))
			{
				typed.add(ids[i]);
			}
		}
		return typed.toArray(new Long[0]);
	}
}
