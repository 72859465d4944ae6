package com.adventnet.me.itom.framework.usermgmnt;

import java.util.Map;

import com.adventnet.me.opmanager.server.cache.ITOMCacheUtil;
import com.adventnet.me.opmanager.server.util.APIThreadLocal;
import com.adventnet.me.opmanager.server.util.OpManagerAPICache;

/**
 * The user the current request is served for: the cached details of the request's user (its
 * USERID in the API request details), kept for the thread until the request ends.
 */
public class CurrentUserDetails
{
	private static final ThreadLocal<OpManagerAPICache> CURRENT = new ThreadLocal<OpManagerAPICache>();

	/** The user of the request the thread serves, null when it serves none. */
	public static OpManagerAPICache getCurrentUser()
	{
		OpManagerAPICache user = CURRENT.get();
		if (user == null)
		{
			Object details = APIThreadLocal.get();
			Object userId = details instanceof Map ? ((Map) details).get("USERID") : null;//No I18N
			if (userId != null)
			{
				user = (OpManagerAPICache) ITOMCacheUtil.getInstance().get("userIdcache", Long.valueOf(userId.toString().trim()));//No I18N
				if (user != null)
				{
					CURRENT.set(user);
				}
			}
		}
		return user;
	}

	/** The request ended: the thread serves nobody. */
	public static void removeCurrentUser()
	{
		CURRENT.remove();
	}
}
