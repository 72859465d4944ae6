package com.adventnet.me.opmanager.server;

import com.adventnet.management.log.DefaultLogUser;
import com.adventnet.management.log.LogMgr;
import com.adventnet.management.log.LogUser;

/**
 * The log users of the data collection (poll queues and thread management): the configured
 * DATACOLLOUT and DATACOLLERR log users, or default log users when none is configured.
 */
public class DataCollLogger
{
	private static LogUser dataCollOut = getUser("DATACOLLOUT");//No I18N
	private static LogUser dataCollErr = getUser("DATACOLLERR");//No I18N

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
