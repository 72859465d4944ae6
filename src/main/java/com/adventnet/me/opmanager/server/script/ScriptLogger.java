package com.adventnet.me.opmanager.server.script;

import com.adventnet.management.log.DefaultLogUser;
import com.adventnet.management.log.LogMgr;
import com.adventnet.management.log.LogUser;

/**
 * The log users of script execution: the configured SCRIPTOUT and SCRIPTERR log users, or
 * default log users when none is configured.
 */
public class ScriptLogger
{
	private static LogUser scriptOut = getUser("SCRIPTOUT");//No I18N
	private static LogUser scriptErr = getUser("SCRIPTERR");//No I18N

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
		scriptOut.log(message, level);
	}

	public static void printErr(int level, String message, Throwable t)
	{
		if (t == null)
		{
			scriptErr.log(message, level);
		}
		else
		{
			scriptErr.fail(message, t);
		}
	}
}
