package com.adventnet.nba.rules;

import com.adventnet.nba.dstruct.LongRange;
import com.adventnet.nba.dstruct.Range;
import com.adventnet.nba.dstruct.RangeIndex;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * An index of the including number ranges a rule set holds for a field: each range of the index
 * maps (Range.getMapping) to the rule set of the rules that hold that range.
 */
public class RuleSetIndex
{
	private final RuleSet ruleset;

	RuleSetIndex(RuleSet ruleset)
	{
		this.ruleset = ruleset;
	}

	/** The range index of the field; null when no rule holds a number range of it. */
	public RangeIndex getRangeIndex(Long field)
	{
		TreeMap<String, ArrayList<Object>> byRange = new TreeMap<String, ArrayList<Object>>();
		Rule[] rules = ruleset.getList();
		for (int i = 0; i < rules.length; i++)
		{
			Range[] list = rules[i].getRangeList(field);
			for (int j = 0; list != null && j < list.length; j++)
			{
				if (!(list[j] instanceof LongRange) || list[j].isExcl())
				{
					continue;
				}
				LongRange lr = (LongRange) list[j];
				String key = lr.getStart() + "-" + lr.getEnd();
				ArrayList<Object> entry = byRange.get(key);
				if (entry == null)
				{
					entry = new ArrayList<Object>();
					LongRange copy = new LongRange(lr.getStart(), lr.getEnd());
					copy.setMapping(new RuleSet());
					entry.add(copy);
					byRange.put(key, entry);
				}
				((RuleSet) ((LongRange) entry.get(0)).getMapping()).add(rules[i]);
			}
		}
		if (byRange.isEmpty())
		{
			return null;
		}
		RangeIndex rix = new RangeIndex(new LongRange());
		for (ArrayList<Object> entry : byRange.values())
		{
			rix.add((LongRange) entry.get(0));
		}
		return rix;
	}
}
