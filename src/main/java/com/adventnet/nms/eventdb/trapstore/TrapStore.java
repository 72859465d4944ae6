package com.adventnet.nms.eventdb.trapstore;

/**
 * Counts of the traps handled by the trap input.
 */
public class TrapStore
{
	/** Traps received but dropped (limit per hour reached, no parser, ...). */
	public static int totalNotProcessedTraps = 0;
}
