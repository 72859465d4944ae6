package com.adventnet.nms.poll;

import java.util.Vector;

/**
 * The store of the polls as the schedulers see it: the polls by key and the ones due.
 */
public interface CommonMgrInterface
{
	public Object getObject(String key);

	public long getPdCount();

	/** The earliest next poll time after min (min itself when no poll is due later). */
	public long getMinElement(long min);

	/**
	 * The groups (vectors of PolledData of one agent, period and protocol) of the active polls
	 * due after from and within window ms of it, the earliest first, at most max groups; their
	 * next poll time moves on by their period (from now, for a poll that fell behind).
	 */
	public Vector getScheduledObjects(long from, int window, int max);

	/** Takes diff ms off every next poll time, after the clock went back. */
	public void reduceTimeVal(long diff);
}
