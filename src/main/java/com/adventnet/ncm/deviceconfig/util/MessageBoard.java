package com.adventnet.ncm.deviceconfig.util;

import com.adventnet.ncm.api.RESTApiQueryUtil;

/**
 * Device facts the device sessions look up: the address a device is reached at.
 */
public class MessageBoard
{
	private static MessageBoard instance = null;

	private MessageBoard()
	{
	}

	public static synchronized MessageBoard getInstance()
	{
		if(instance == null)
		{
			instance = new MessageBoard();
		}
		return instance;
	}

	/**
	 * The address the device is managed at, or null.
	 */
	public String getIpAddress(Long resourceId) throws Exception
	{
		return RESTApiQueryUtil.getInstance().ipAddrforResId(resourceId);
	}
}
