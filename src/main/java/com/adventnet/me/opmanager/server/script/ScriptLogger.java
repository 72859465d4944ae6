package com.adventnet.me.opmanager.server.script;

import com.adventnet.management.log.LogUser;
import com.adventnet.me.opmanager.utils.OpManagerLogger;

/**
 * The log users of script execution: the configured SCRIPTOUT and SCRIPTERR log users, or
 * default log users when none is configured.
 */
public class ScriptLogger
{
	private static LogUser scriptOut = OpManagerLogger.getUser("SCRIPTOUT");//No I18N
	private static LogUser scriptErr = OpManagerLogger.getUser("SCRIPTERR");//No I18N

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
