package com.adventnet.me.opmanager.server;

import com.adventnet.management.log.LogUser;
import com.adventnet.me.opmanager.utils.OpManagerLogger;

/**
 * The log users of the monitoring code (WMI and process polling, thresholds). Each one is the log
 * user configured under its name, or a default log user when none is configured.
 */
public class MonitoringLogger
{
	public static LogUser monitoringOut = OpManagerLogger.getUser("MONITORINGOUT");
	public static LogUser monitoringErr = OpManagerLogger.getUser("MONITORINGERR");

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
