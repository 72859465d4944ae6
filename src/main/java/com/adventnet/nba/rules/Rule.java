package com.adventnet.nba.rules;

import com.adventnet.nba.dstruct.Range;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * A rule of the behaviour-analysis engine: for each field it names, the ranges of values it
 * includes or excludes. Data satisfies the rule when, for every field of the rule, the data's
 * value lies in one of the field's including ranges (or the field has only excluding ranges)
 * and in none of its excluding ranges. Only enabled rules (state 1) match.
 */
public class Rule
{
	private Long id = null;
	private String name = null;
	private String desp = null;
	private Long ctgy = null;
	private long state = 1;
	private final TreeMap<Long, ArrayList<Range>> fieldMap = new TreeMap<Long, ArrayList<Range>>();

	public Long getId()
	{
		return id;
	}

	public void setId(Long id)
	{
		this.id = id;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getDesp()
	{
		return desp;
	}

	public void setDesp(String desp)
	{
		this.desp = desp;
	}

	public Long getCtgy()
	{
		return ctgy;
	}

	public void setCtgy(Long ctgy)
	{
		this.ctgy = ctgy;
	}

	public long getState()
	{
		return state;
	}

	public void setState(long state)
	{
		this.state = state;
	}

	/** Adds a range of values of the field to the rule. */
	public synchronized void add(Long field, Range range)
	{
		if (field == null || range == null)
		{
			return;
		}
		ArrayList<Range> list = fieldMap.get(field);
		if (list == null)
		{
			list = new ArrayList<Range>();
			fieldMap.put(field, list);
		}
		list.add(range);
	}

	/** The ranges of the field in the rule; null when the rule does not name the field. */
	public synchronized Range[] getRangeList(Long field)
	{
		ArrayList<Range> list = (field == null) ? null : fieldMap.get(field);
		return (list == null) ? null : list.toArray(new Range[0]);
	}

	/**
	 * Whether the values (field id to value, as FieldSource gives them) satisfy the rule. A rule
	 * without fields matches everything of its category.
	 */
	public synchronized boolean matches(FieldSource values)
	{
		if (state != 1)
		{
			return false;
		}
		Iterator<Map.Entry<Long, ArrayList<Range>>> it = fieldMap.entrySet().iterator();
		while (it.hasNext())
		{
			Map.Entry<Long, ArrayList<Range>> e = it.next();
			Object value = values.get(e.getKey());
			boolean hasincl = false;
			boolean inincl = false;
			for (Range r : e.getValue())
			{
				boolean in = value != null && r.includes(value);
				if (r.isExcl())
				{
					if (in)
					{
						return false;
					}
				}
				else
				{
					hasincl = true;
					inincl |= in;
				}
			}
			if (hasincl && !inincl)
			{
				return false;
			}
		}
		return true;
	}

	public String toString()
	{
		return "<Rule id=\"" + id + "\" name=\"" + name + "\" ctgy=\"" + ctgy + "\" state=\"" + state + "\" fields=\"" + fieldMap.keySet() + "\"/>";
	}

	/** Where a rule reads the values of the fields it names. */
	public interface FieldSource
	{
		public Object get(Long field);
	}
}
