package com.adventnet.nms.util;

/**
 * The server helpers as the code shared with the client reaches them: translated strings and
 * the error log.
 */
public class CommonUtilCarrier
{
	private static CommonUtilCarrier instance = null;

	public static synchronized CommonUtilCarrier getInstance()
	{
		if (instance == null)
		{
			instance = new CommonUtilCarrier();
		}
		return instance;
	}

	public String GetString(String key)
	{
		return NmsUtil.GetString(key);
	}

	public void err(String message)
	{
		NmsLogMgr.MISCERR.fail(message, null);
	}
}
