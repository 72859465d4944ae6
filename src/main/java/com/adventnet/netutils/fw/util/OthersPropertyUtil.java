package com.adventnet.netutils.fw.util;

/**
 * Other settings of the tools module (OthersProperty table, KEY and VALUE). The addresses the
 * module leaves out of its scans are known without a row: loop_back_address 127.0.0.1,
 * loop_back_address_v6 ::1, default_route 0.0.0.0, default_subnet_mask 255.255.255.0.
 */
public class OthersPropertyUtil
{
	private static final OthersPropertyUtil INSTANCE = new OthersPropertyUtil();

	public static OthersPropertyUtil getInstance()
	{
		return INSTANCE;
	}

	public String getOthersProperty(String key)
	{
		String value = CommonUtil.getPropertyValueFromDB("OthersProperty", key);
		if (value != null)
		{
			return value;
		}
		if ("loop_back_address".equals(key))
		{
			return "127.0.0.1";
		}
		if ("loop_back_address_v6".equals(key))
		{
			return "::1";
		}
		if ("default_route".equals(key))
		{
			return "0.0.0.0";
		}
		if ("default_subnet_mask".equals(key))
		{
			return "255.255.255.0";
		}
		return null;
	}
}
