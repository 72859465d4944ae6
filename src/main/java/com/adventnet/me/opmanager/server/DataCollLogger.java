package com.adventnet.me.opmanager.server;

import com.adventnet.management.log.LogUser;
import com.adventnet.me.opmanager.utils.OpManagerLogger;

/**
 * The log users of the data collection (poll queues and thread management): the configured
 * DATACOLLOUT and DATACOLLERR log users, or default log users when none is configured.
 */
public class DataCollLogger
{
	private static LogUser dataCollOut = OpManagerLogger.getUser("DATACOLLOUT");//No I18N
	private static LogUser dataCollErr = OpManagerLogger.getUser("DATACOLLERR");//No I18N

	public static void printLog(int level, String message)
	{
		dataCollOut.log(message, level);
	}

	public static void printErr(int level, String message, Throwable t)
	{
		if (t == null)
		{
			dataCollErr.log(message, level);
		}
		else
		{
			dataCollErr.fail(message, t);
		}
	}
}
