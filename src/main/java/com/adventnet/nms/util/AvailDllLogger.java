package com.adventnet.nms.util;

import com.adventnet.management.log.DefaultLogUser;
import com.adventnet.management.log.LogMgr;
import com.adventnet.management.log.LogUser;

/**
 * The log of the availability checks through the native ping library (log user AVAILDLL).
 */
public class AvailDllLogger
{
	private static LogUser log = null;

	public static synchronized void printLog(int level, String message)
	{
		if (log == null)
		{
			log = LogMgr.getLogUser("AVAILDLL");
			if (log == null)
			{
				log = new DefaultLogUser("AVAILDLL", 3, null);
			}
		}
		log.log(message, level);
	}
}
