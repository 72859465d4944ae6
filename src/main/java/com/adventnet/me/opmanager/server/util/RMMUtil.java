package com.adventnet.me.opmanager.server.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The language each user's open web sessions show, changed when the user picks another one. */
public class RMMUtil
{
	private static final RMMUtil INSTANCE = new RMMUtil();
	private final Map<Long, String> sessionLanguage = new ConcurrentHashMap<Long, String>();

	public static RMMUtil getInstance()
	{
		return INSTANCE;
	}

	public void updateLanguageForActiveSessions(long userId, String lang)
	{
		sessionLanguage.put(userId, lang);
	}
}
