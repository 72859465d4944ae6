package com.adventnet.me.appmanager.install;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Constants of the application-monitoring plug-in integration.
 */
public class APMPluginConstants
{
	/** Types of the plug-in's monitors that stand for a whole server (their source is the server). */
	public static final String[] SERVERTYPES = {"Windows", "Linux", "SUN", "AIX", "HP-UX", "FreeBSD", "Mac OS", "Novell", "Windows 2003", "Windows 2008", "Windows 2012", "Windows 2016", "Windows 2019", "Windows 2022"};//No I18N

	/**
	 * One-time user tokens handed to the plug-in: hash of the token (SHA-256, "staticSalt") to a map
	 * with "salt", "key" (salted hash of the secret) and "expTime" (ms). An entry is removed when used.
	 */
	public static final Map<String, Object> userTokenMap = new ConcurrentHashMap<String, Object>();

	/** Plug-in API paths (under /apmplugin/api/json) that the plug-in may call with its auth token. */
	public static final Set<String> WHITE_LIST_APIS = new HashSet<String>(Arrays.asList(
			"/apmplugin/api/json/admin/authenticate"));//No I18N
}
