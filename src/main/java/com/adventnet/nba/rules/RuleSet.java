package com.adventnet.nba.rules;

import com.adventnet.nba.dstruct.Range;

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

	/**
	 * The ids of the alert rules of the set that an event of the stream and problem raises when
	 * any one of its field groups matches (OR profiles); null when none does. The groups are the
	 * source, destination and router addresses (IPv4 and IPv6 values each against their own
	 * field), the in and out interfaces and the source and destination ports.
	 */
	public Long[] lookupForNBAoralert(Long stmid, Long pblmid, Object[] sip, Object[] sipv6, Object[] dip, Object[] dipv6, Object[] rip, Object[] ripv6, Object[] sport, Object[] dport, Object[] inintf, Object[] outintf)
	{
		return lookupForNBAalert(false, stmid, pblmid, sip, sipv6, dip, dipv6, rip, ripv6, sport, dport, inintf, outintf);
	}

	/** As lookupForNBAoralert, but every field group the rule names must match (AND profiles). */
	public Long[] lookupForNBAandalert(Long stmid, Long pblmid, Object[] sip, Object[] sipv6, Object[] dip, Object[] dipv6, Object[] rip, Object[] ripv6, Object[] sport, Object[] dport, Object[] inintf, Object[] outintf)
	{
		return lookupForNBAalert(true, stmid, pblmid, sip, sipv6, dip, dipv6, rip, ripv6, sport, dport, inintf, outintf);
	}

	private synchronized Long[] lookupForNBAalert(boolean all, Long stmid, Long pblmid, Object[] sip, Object[] sipv6, Object[] dip, Object[] dipv6, Object[] rip, Object[] ripv6, Object[] sport, Object[] dport, Object[] inintf, Object[] outintf)
	{
		com.adventnet.nba.meta.FieldCatalog fc = com.adventnet.nba.meta.FieldCatalog.getInstance();
		Long[][] fields = {{fc.getId("SIP"), fc.getId("SIPV6")}, {fc.getId("DIP"), fc.getId("DIPV6")}, {fc.getId("RIP"), fc.getId("RIPV6")}, {fc.getId("IINTF")}, {fc.getId("OINTF")}, {fc.getId("SPORT")}, {fc.getId("DPORT")}};
		Object[][][] values = {{sip, sipv6}, {dip, dipv6}, {rip, ripv6}, {inintf}, {outintf}, {sport}, {dport}};
		java.util.ArrayList<Long> ids = new java.util.ArrayList<Long>();
		for (Rule r : rules.values())
		{
			if (r.getState() != 1 || !matchesAny(r.getRangeList(fc.getId("STREAM")), stmid) || !matchesAny(r.getRangeList(fc.getId("PROBLEM")), pblmid))
			{
				continue;
			}
			boolean named = false;
			boolean anymatch = false;
			boolean allmatch = true;
			for (int g = 0; g < fields.length; g++)
			{
				boolean gnamed = false;
				boolean gmatch = false;
				for (int f = 0; f < fields[g].length; f++)
				{
					Range[] ranges = r.getRangeList(fields[g][f]);
					if (ranges == null)
					{
						continue;
					}
					gnamed = true;
					Object[] vals = values[g][f];
					for (int v = 0; !gmatch && vals != null && v < vals.length; v++)
					{
						gmatch = matches(ranges, vals[v]);
					}
				}
				if (gnamed)
				{
					named = true;
					anymatch |= gmatch;
					allmatch &= gmatch;
				}
			}
			if (!named || (all ? allmatch : anymatch))
			{
				ids.add(r.getId());
			}
		}
		return ids.isEmpty() ? null : ids.toArray(new Long[0]);
	}

	/** Whether a range (not excluded) holds the value; a rule that names no such field holds any value. */
	private static boolean matchesAny(Range[] ranges, Object value)
	{
		return ranges == null || matches(ranges, value);
	}

	/** Whether the value lies in an included range and in no excluded one. */
	private static boolean matches(Range[] ranges, Object value)
	{
		boolean in = false;
		for (int i = 0; i < ranges.length; i++)
		{
			if (ranges[i].includes(value))
			{
				if (ranges[i].isExcl())
				{
					return false;
				}
				in = true;
			}
		}
		return in;
	}
}
