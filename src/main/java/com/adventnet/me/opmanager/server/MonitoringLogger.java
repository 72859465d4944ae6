package com.adventnet.me.opmanager.server;

import com.adventnet.management.log.DefaultLogUser;
import com.adventnet.management.log.LogMgr;
import com.adventnet.management.log.LogUser;

/**
 * The log users of the monitoring code (WMI and process polling, thresholds). Each one is the log
 * user configured under its name, or a default log user when none is configured.
 */
public class MonitoringLogger
{
	public static LogUser monitoringOut = getUser("MONITORINGOUT");
	public static LogUser monitoringErr = getUser("MONITORINGERR");

	private static LogUser getUser(String name)
	{
		LogUser user = null;
		try
		{
			user = LogMgr.getLogUser(name);
		}
		catch (Exception e)
		{
			user = null;
		}
		return user != null ? user : new DefaultLogUser(null, 3, null);
	}

	public static void printLog(int level, String message)
	{
		monitoringOut.log(message, level);
	}

	public static void printErr(int level, String message, Throwable t)
	{
		if (t == null)
		{
			monitoringErr.log(message, level);
		}
		else
		{
			monitoringErr.fail(message, t);
		}
	}
}
