package com.adventnet.nba.dstruct;

import java.util.ArrayList;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

/**
 * An index of number ranges (LongRange and its kinds, such as address ranges) for finding the
 * range that holds a number and the ranges that overlap a range. It holds ranges of the kind of
 * the prototype it is made with; a range is held once (same start and end).
 */
public class RangeIndex
{
	/** Result of add: the range is new. */
	public static final long ADDED = 1;
	/** Result of add: the same range was held already (it is replaced by the one given). */
	public static final long PRESENT = 2;
	/** Result of remove: the range was held and is removed. */
	public static final long REMOVED = 3;
	/** Result of add or remove: nothing changed (a range of another kind, or not held). */
	public static final long UNCHANGED = 0;

	private final Class kind;
	/** start, then end, to range */
	private final TreeMap<Long, TreeMap<Long, LongRange>> ranges = new TreeMap<Long, TreeMap<Long, LongRange>>();
	private long size = 0;

	public RangeIndex(Range prototype)
	{
		this.kind = prototype.getClass();
	}

	public synchronized long size()
	{
		return size;
	}

	public synchronized boolean isEmpty()
	{
		return size == 0;
	}

	private boolean fits(Range r)
	{
		return r != null && kind.isInstance(r) && ((LongRange) r).getStart() <= ((LongRange) r).getEnd();
	}

	public synchronized long add(Range r)
	{
		if (!fits(r))
		{
			return UNCHANGED;
		}
		LongRange lr = (LongRange) r;
		TreeMap<Long, LongRange> byEnd = ranges.get(lr.getStart());
		if (byEnd == null)
		{
			byEnd = new TreeMap<Long, LongRange>();
			ranges.put(lr.getStart(), byEnd);
		}
		if (byEnd.put(lr.getEnd(), lr) != null)
		{
			return PRESENT;
		}
		size++;
		return ADDED;
	}

	public synchronized long remove(Range r)
	{
		if (!fits(r))
		{
			return UNCHANGED;
		}
		LongRange lr = (LongRange) r;
		TreeMap<Long, LongRange> byEnd = ranges.get(lr.getStart());
		if (byEnd == null || byEnd.remove(lr.getEnd()) == null)
		{
			return UNCHANGED;
		}
		if (byEnd.isEmpty())
		{
			ranges.remove(lr.getStart());
		}
		size--;
		return REMOVED;
	}

	/** The narrowest held range that holds the number; null when none does. */
	public synchronized Range get(Long point)
	{
		if (point == null)
		{
			return null;
		}
		long p = point.longValue();
		LongRange best = null;
		for (Map.Entry<Long, TreeMap<Long, LongRange>> e : ranges.headMap(p, true).descendingMap().entrySet())
		{
			Map.Entry<Long, LongRange> widest = e.getValue().lastEntry();
			if (widest.getKey() < p)
			{
				continue;
			}
			LongRange r = e.getValue().ceilingEntry(p).getValue();
			if (best == null || r.getEnd() - r.getStart() < best.getEnd() - best.getStart())
			{
				best = r;
			}
		}
		return best;
	}

	/** The held ranges that share at least one number with r, by start; null for none. */
	public synchronized Range[] getOverlapList(Range r)
	{
		if (!(r instanceof LongRange))
		{
			return null;
		}
		LongRange q = (LongRange) r;
		ArrayList<Range> list = new ArrayList<Range>();
		NavigableMap<Long, TreeMap<Long, LongRange>> candidates = ranges.headMap(q.getEnd(), true);
		for (TreeMap<Long, LongRange> byEnd : candidates.values())
		{
			list.addAll(byEnd.tailMap(q.getStart(), true).values());
		}
		return list.isEmpty() ? null : list.toArray(new Range[0]);
	}

	/** All held ranges by start; null for none. */
	public synchronized Range[] getList()
	{
		ArrayList<Range> list = new ArrayList<Range>();
		for (TreeMap<Long, LongRange> byEnd : ranges.values())
		{
			list.addAll(byEnd.values());
		}
		return list.isEmpty() ? null : list.toArray(new Range[0]);
	}

	public synchronized void clear()
	{
		ranges.clear();
		size = 0;
	}
}
