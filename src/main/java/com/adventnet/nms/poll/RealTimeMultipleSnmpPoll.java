package com.adventnet.nms.poll;

import java.util.Vector;

/**
 * The table walk of real-time polls: like a scheduled one, asked for by a listener waiting on
 * the values.
 */
public class RealTimeMultipleSnmpPoll extends MultipleSnmpPoll
{
	public RealTimeMultipleSnmpPoll(Vector pds, String tableoid, CollectedInfo colinfo, long time)
	{
		super(pds, tableoid, colinfo, time);
	}
}
