package com.adventnet.nms.poll;

/**
 * How the polling hands the events of crossed (and rearmed) thresholds to the fault module.
 */
public interface PollToFaultIfc
{
	/** An event of that severity, message and category for the poll. */
	public void genInputEvent(int severity, String message, String category, PolledData pd);

	/** An event of that severity and message for the agent's oid and instance, in the category. */
	public void genInputEvent(int severity, String message, String agent, String oid, String category, String instance);
}
