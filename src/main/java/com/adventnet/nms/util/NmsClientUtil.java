package com.adventnet.nms.util;

/**
 * The helpers of the client side: the translated strings.
 */
public class NmsClientUtil
{
	public static String GetString(String key)
	{
		return NmsUtil.GetString(key);
	}
}
