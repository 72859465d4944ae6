package com.adventnet.nms.poll;

/**
 * The data collection of the server: its poll manager.
 */
public class Collector
{
	/** Whether the polls are traced in the log. */
	public static boolean DEBUGGING_MODE = DataCollectionConstants.DEBUGGING_MODE;

	public static PollMgr pollmgr = null;
}
