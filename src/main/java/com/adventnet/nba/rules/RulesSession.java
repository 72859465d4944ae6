package com.adventnet.nba.rules;

import java.util.ArrayList;

/**
 * Evaluates one rule set against data: the ids of the rules that the data satisfies.
 */
public class RulesSession
{
	private final RuleSet ruleset;

	public RulesSession(RuleSet ruleset)
	{
		this.ruleset = ruleset;
	}

	public RuleSet getRuleSet()
	{
		return ruleset;
	}

	/** The index of the ranges of the rule set's fields, made from the rules as they are now. */
	public RuleSetIndex getRuleSetIndex()
	{
		return new RuleSetIndex(ruleset);
	}

	/** The ids of the matching rules, in id order; an empty array when none match. */
	public Long[] lookup(Rule.FieldSource values)
	{
		ArrayList<Long> ids = new ArrayList<Long>();
		Rule[] list = ruleset.getList();
		for (int i = 0; i < list.length; i++)
		{
			if (list[i].matches(values))
			{
				ids.add(list[i].getId());
			}
		}
		return ids.toArray(new Long[0]);
	}
}
