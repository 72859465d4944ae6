package com.adventnet.nms.severity;

import java.util.ArrayList;
import java.util.List;

/**
 * Walks the ranked severities, ordered from the most critical to clear: "previous" is toward
 * the most critical one. The position moves with each step.
 */
public class SeverityIterator
{
	private final List<Integer> values;
	private int position = 0;

	SeverityIterator(List<Integer> values)
	{
		this.values = new ArrayList<Integer>(values);
	}

	/** Moves to the most critical severity. */
	public void moveToHighest()
	{
		position = 0;
	}

	/** Moves to clear, the least critical ranked severity. */
	public void moveToClear()
	{
		position = values.size() - 1;
	}

	public int getCurrent()
	{
		return values.get(position).intValue();
	}

	/** Moves steps toward the most critical severity (stopping there) and returns where it is. */
	public int getPrevious(int steps)
	{
		position = Math.max(0, position - steps);
		return getCurrent();
	}

	/** The next more critical severity; the most critical one stays where it is. */
	public int getPreviousCriticality()
	{
		return getPrevious(1);
	}
}
