package com.adventnet.ncm.util;

import com.adventnet.nms.util.NmsUtil;

/**
 * The names and notes the module's mails and reports carry, from the message resources.
 */
public class NCMMessageUtil
{
	private static NCMMessageUtil instance = null;

	private NCMMessageUtil()
	{
	}

	public static synchronized NCMMessageUtil getInstance()
	{
		if(instance == null)
		{
			instance = new NCMMessageUtil();
		}
		return instance;
	}

	public String getBrandName()
	{
		return NmsUtil.GetString("ncm.NCMMessageUtil.CalvoDex");
	}

	public String getProductName()
	{
		return NmsUtil.GetString("ncm.NCMMessageUtil.ProductName");
	}

	public String getDisclaimerMessage()
	{
		return NmsUtil.GetString("ncm.NCMMessageUtil.Disclaimer");
	}
}
