package com.adventnet.netutils.fw;

import javax.servlet.http.HttpServletRequest;

import com.adventnet.netutils.fw.util.DataPersister;
import com.adventnet.netutils.fw.util.WebClientUtilities;

/**
 * Objects kept for the users of the tools module (their settings), by user and key.
 */
public class NetUtilsUserHistory
{
	private static final NetUtilsUserHistory INSTANCE = new NetUtilsUserHistory();

	public static NetUtilsUserHistory getInstance()
	{
		return INSTANCE;
	}

	public Object getHistoryObject(String userName, String key)
	{
		return DataPersister.getInstance().getHistoryObject(userName, key);
	}

	/** The object of the request's user. */
	public Object getHistoryObject(HttpServletRequest request, String key)
	{
		return getHistoryObject(WebClientUtilities.getUserName(request), key);
	}
}
