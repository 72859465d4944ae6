package com.adventnet.nms.netwatch;

import com.adventnet.management.log.DefaultLogUser;
import com.adventnet.management.log.LogMgr;
import com.adventnet.management.log.LogUser;

/**
 * The log of the discovery (the log user DISCOVERY).
 */
public class DiscoveryAPI
{
	private static LogUser discoveryLog = null;

	private static synchronized LogUser getLog()
	{
		if (discoveryLog == null)
		{
			discoveryLog = LogMgr.getLogUser("DISCOVERY");
			if (discoveryLog == null)
			{
				discoveryLog = new DefaultLogUser("DISCOVERY", 3, null);
			}
		}
		return discoveryLog;
	}

	public static void println(String message)
	{
		println(3, message);
	}

	/** Logs the message at that level (1 the most important). */
	public static void println(int level, String message)
	{
		getLog().log(message, level);
	}
}
