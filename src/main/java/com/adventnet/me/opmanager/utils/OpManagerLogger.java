package com.adventnet.me.opmanager.utils;

import com.adventnet.management.log.DefaultLogUser;
import com.adventnet.management.log.LogMgr;
import com.adventnet.management.log.LogUser;

import java.util.logging.Logger;

/**
 * The log users of the server's own modules. Each one is the log user configured under its name,
 * or a default log user when none is configured. printLog and printErr write to the general
 * output and error logs with the given level.
 */
public class OpManagerLogger
{
	public static LogUser OpManagerOutLogger = getUser("OPMANAGEROUT");
	public static LogUser OpManagerErrLogger = getUser("OPMANAGERERR");
	public static LogUser LBOUT = getUser("LBOUT");
	public static LogUser LBERR = getUser("LBERR");
	public static LogUser WIRELESS_OUT = getUser("WIRELESS_OUT");
	public static LogUser WIRELESS_ERR = getUser("WIRELESS_ERR");
	public static LogUser DAIO_ERR = getUser("DAIO_ERR");
	public static LogUser MSERR = getUser("MSERR");
	public static Logger ALARMPROFILE_OUT = Logger.getLogger("ALARMPROFILE_OUT");
	public static Logger ALARMPROFILE_ERR = Logger.getLogger("ALARMPROFILE_ERR");
	public static LogUser ZIA_OUT = getUser("ZIA_OUT");
	public static LogUser ZIA_ERR = getUser("ZIA_ERR");
	public static LogUser WMI_JNI = getUser("WMI_JNI");
	public static LogUser DISTOUT = getUser("DISTOUT");
	public static LogUser DISTERR = getUser("DISTERR");
	public static LogUser RBA_OUT = getUser("RBA_OUT");
	public static LogUser RBA_ERR = getUser("RBA_ERR");
	public static LogUser LICENSE_OUT = getUser("LICENSE_OUT");
	public static LogUser LICENSE_ERR = getUser("LICENSE_ERR");
	public static LogUser INTF_OUT = getUser("INTF_OUT");

	/** The log user configured under the name, or a default log user when none is configured. */
	public static LogUser getUser(String name)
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
		OpManagerOutLogger.log(message, level);
	}

	public static void printErr(int level, String message, Throwable t)
	{
		if (t == null)
		{
			OpManagerErrLogger.log(message, level);
		}
		else
		{
			OpManagerErrLogger.fail(message, t);
		}
	}
}
