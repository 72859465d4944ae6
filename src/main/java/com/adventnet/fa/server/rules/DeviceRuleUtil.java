package com.adventnet.fa.server.rules;

import com.adventnet.ncm.client.util.NCMClientUtil;

/**
 * The firewall devices whose rules are analysed, as the configuration management knows them.
 */
public class DeviceRuleUtil
{
	private static final DeviceRuleUtil INSTANCE = new DeviceRuleUtil();

	public static DeviceRuleUtil getInstance()
	{
		return INSTANCE;
	}

	/** The name a firewall device is shown by; its resource id as text when it has none. */
	public String getDisplayNameValue(Long rID)
	{
		String name = NCMClientUtil.getInstance().getResourceName(rID);
		return (name == null) ? String.valueOf(rID) : name;
	}
}
