package com.adventnet.nms.util;

import com.adventnet.management.log.DefaultLogUser;
import com.adventnet.management.log.LogMgr;
import com.adventnet.management.log.LogUser;

/**
 * The log users of the server modules (topology, polling, fault, traps, events). Each one is the
 * log user configured under its name, or a default log user when none is configured.
 */
public class NmsLogMgr
{
	public static LogUser TOPOUSER = getUser("TOPOUSER");
	public static LogUser TOPOERR = getUser("TOPOERR");
	public static LogUser POLLUSER = getUser("POLLUSER");
	public static LogUser POLLERR = getUser("POLLERR");
	public static LogUser MISCERR = getUser("MISCERR");
	public static LogUser MONITORS = getUser("MONITORS");
	public static LogUser NOTIFICATION = getUser("NOTIFICATION");
	public static LogUser ALERT_AUDITUSER = getUser("ALERT_AUDITUSER");
	public static LogUser faultErr = getUser("FAULTERR");
	public static LogUser eventAudit = getUser("EVENTAUDIT");
	public static LogUser trapLog = getUser("TRAPLOG");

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
}
