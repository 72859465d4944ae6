package com.adventnet.nms.poll;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * State of the interface polling: the pool its polls run on, and whether each device answered
 * its last ping (the interfaces of a device that doesn't are not polled).
 */
public class StartIntfPoll
{
	private static ThreadPoolExecutor intfExecutor = null;
	private static final ConcurrentHashMap<String, Boolean> pingResults = new ConcurrentHashMap<String, Boolean>();

	public static void setIntfExecutor(ThreadPoolExecutor executor)
	{
		intfExecutor = executor;
	}

	/** Records whether the device (by DNS name) answered its last ping. */
	public static void addPingResult(String dnsName, boolean reachable)
	{
		if (dnsName != null)
		{
			pingResults.put(dnsName, Boolean.valueOf(reachable));
		}
	}
}
