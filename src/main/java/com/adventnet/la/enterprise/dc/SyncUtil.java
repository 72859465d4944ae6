package com.adventnet.la.enterprise.dc;

import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The settings the admin server of a distributed firewall log analysis set-up hands to its
 * collectors: the latest of each kind of settings is kept here for the collectors to take at
 * their next synchronisation.
 */
public class SyncUtil
{
	private static final SyncUtil INSTANCE = new SyncUtil();

	private final Map<String, Properties> pending = new ConcurrentHashMap<String, Properties>();

	private SyncUtil()
	{
	}

	public static SyncUtil getInstance()
	{
		return INSTANCE;
	}

	/** The fault settings (as the severity colours) the collectors are to take. */
	public void updateFaultSettingsProps(Properties faultSettings)
	{
		if (faultSettings != null)
		{
			pending.put("FaultSettings", (Properties) faultSettings.clone());//No I18N
		}
	}
}
