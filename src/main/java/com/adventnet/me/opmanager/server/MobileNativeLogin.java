package com.adventnet.me.opmanager.server;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The sign-in of the native mobile app. A user who passed the password step and still has to give
 * the second factor holds a two-factor session under an auth key; the session map carries the
 * user's id ("userId") until the second factor is given.
 */
public class MobileNativeLogin
{
	/** auth key to the pending two-factor session */
	private static final Map<String, Map<String, Object>> TWO_FACTOR_SESSIONS = new ConcurrentHashMap<String, Map<String, Object>>();

	private MobileNativeLogin()
	{
	}

	/** The pending two-factor session of the auth key, null when there is none. */
	public static Map<String, Object> getTwoFactorSession(String authKey)
	{
		return authKey == null ? null : TWO_FACTOR_SESSIONS.get(authKey);
	}
}
