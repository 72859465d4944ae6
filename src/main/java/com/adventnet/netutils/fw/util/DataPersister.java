package com.adventnet.netutils.fw.util;

import java.util.HashMap;
import java.util.Map;

import com.adventnet.netutils.fw.GeneralSettings;

/**
 * Keeps the objects the tools module loads from the database for its users, by key: the
 * "GENERAL_SETTINGS" are the server's, loaded once and shared by every user.
 */
public class DataPersister
{
	private static final DataPersister INSTANCE = new DataPersister();

	private final Map<String, Object> objects = new HashMap<String, Object>();

	public static DataPersister getInstance()
	{
		return INSTANCE;
	}

	/** The object of the key (null for a key it does not know). */
	public synchronized Object getHistoryObject(String userName, String key)
	{
		Object object = objects.get(key);
		if (object == null && "GENERAL_SETTINGS".equals(key))
		{
			object = new GeneralSettings();
			objects.put(key, object);
		}
		return object;
	}
}
