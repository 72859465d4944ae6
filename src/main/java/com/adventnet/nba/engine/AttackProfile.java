package com.adventnet.nba.engine;

import com.adventnet.nba.data.Event;
import com.adventnet.nba.meta.FieldCatalog;
import com.adventnet.nba.meta.NbaAlertProfile;
import com.adventnet.nba.rules.Rule;
import com.adventnet.nba.rules.RuleSet;
import com.adventnet.nba.util.NbaUtil;

import java.util.HashMap;

/**
 * The alert profiles of the engine: which profiles an event raises. The product's profiles
 * (a subclass) register themselves with setInstance; until one does, no event raises any.
 */
public class AttackProfile
{
	private static AttackProfile instance = new AttackProfile();

	/** The profiles raised when any of their field groups matches, and when all of them match. */
	protected RuleSet orRuleses = new RuleSet();
	protected RuleSet andRuleses = new RuleSet();
	private HashMap<Long, Rule> profiles = new HashMap<Long, Rule>();
	private long loadkey = 0;

	protected AttackProfile()
	{
	}

	public static AttackProfile getInstance()
	{
		return instance;
	}

	protected void setInstance(AttackProfile profile)
	{
		instance = profile;
	}

	/** The ids of the alert profiles the event raises; null when none. */
	public Long[] getAlertIds(Event e)
	{
		return null;
	}

	/** The alert profile of that id, as last loaded; null when there is none. */
	public NbaAlertProfile getAlertProfile(Long id)
	{
		Rule r = (id == null) ? null : profiles.get(id);
		return (r instanceof NbaAlertProfile) ? (NbaAlertProfile) r : null;
	}

	/** Reloads the profiles into new rule sets and puts them in place of the old ones. */
	public synchronized void reinit()
	{
		RuleSet or = new RuleSet();
		RuleSet and = new RuleSet();
		HashMap<Long, Rule> old = profiles;
		profiles = new HashMap<Long, Rule>();
		try
		{
			selectConf(++loadkey, or, and);
		}
		catch (RuntimeException e)
		{
			profiles = old;
			throw e;
		}
		orRuleses = or;
		andRuleses = and;
	}

	/** Loads the profiles of the given load into the OR and AND rule sets (add for each). */
	public void selectConf(long key, RuleSet orruleset, RuleSet andruleset)
	{
	}

	/** Puts the rule in the AND set when its actions value is 0, else in the OR set. */
	protected void add(Rule rule, Long actions, RuleSet orruleset, RuleSet andruleset)
	{
		if (actions != null && actions.longValue() == 0)
		{
			andruleset.add(rule);
		}
		else
		{
			orruleset.add(rule);
		}
	}

	/** Registers the rule as a profile that getAlertProfile finds. */
	protected void add(Rule rule)
	{
		profiles.put(rule.getId(), rule);
	}

	/**
	 * The value a profile gives for the field as a long: an IPv4 address for the address fields,
	 * else a number; -1 when the text is none of these.
	 */
	protected long tolong(long field, String value)
	{
		if (value == null)
		{
			return -1;
		}
		value = value.trim();
		FieldCatalog fc = FieldCatalog.getInstance();
		try
		{
			Long f = Long.valueOf(field);
			if (f.equals(fc.getId("SIP")) || f.equals(fc.getId("DIP")) || f.equals(fc.getId("RIP")))
			{
				return value.indexOf('.') < 0 ? Long.parseLong(value) : NbaUtil.tolong(value);
			}
			return Long.parseLong(value);
		}
		catch (RuntimeException e)
		{
			return -1;
		}
	}
}
