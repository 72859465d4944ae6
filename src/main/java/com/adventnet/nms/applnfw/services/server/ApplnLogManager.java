package com.adventnet.nms.applnfw.services.server;

import com.adventnet.management.log.DefaultLogUser;
import com.adventnet.management.log.LogMgr;
import com.adventnet.management.log.LogUser;

/**
 * The logs of the application monitoring (log users APPLNOUT and APPLNERR).
 */
public class ApplnLogManager
{
	public static LogUser APPLNOUT = getUser("APPLNOUT");
	public static LogUser APPLNERR = getUser("APPLNERR");

	private static LogUser getUser(String name)
	{
		LogUser u = LogMgr.getLogUser(name);
		return u != null ? u : new DefaultLogUser(name, 3, null);
	}
}
