package com.adventnet.nms.util;

import com.adventnet.me.itom.framework.usermgmnt.ITOMAAAUtil;
import com.adventnet.me.opmanager.server.util.MickeyLiteUtil;

/**
 * Authorization of the users' operations.
 */
public class GenericUtility
{
	/** Whether the user (of the domain, "NULL" for a local user) may do the operation. */
	public static boolean isAuthorized(String userName, String domainName, String operation)
	{
		if (userName == null || operation == null)
		{
			return false;
		}
		try
		{
			Long userId = MickeyLiteUtil.getUserId(userName, domainName);
			return userId != null && ITOMAAAUtil.checkUserPermission(userId, operation);
		}
		catch (Exception e)
		{
			NmsLogMgr.MISCERR.fail("Unable to check " + operation + " for " + userName, e);
			return false;
		}
	}
}
