package com.adventnet.la.enterprise;

import java.util.regex.Pattern;

/**
 * The URIs the admin server of a distributed set-up answers itself: the administration APIs
 * (module path admin, /api/json/admin/... or /api/xml/v2/admin/...), whose permissions the admin
 * server checks; the rest of the requests are its collectors' to check.
 */
public class AdminURIList
{
	private static final AdminURIList INSTANCE = new AdminURIList();
	private static final Pattern ADMIN_API = Pattern.compile("(/apmplugin|/tpi)?/api/(json|xml)(/v1|/v2)?/admin/[^/]+");

	public static AdminURIList getInstance()
	{
		return INSTANCE;
	}

	/** Whether the URI (without the /client prefix) is an administration API. */
	public boolean isForAdmin(String uri)
	{
		return uri != null && ADMIN_API.matcher(uri).matches();
	}
}
