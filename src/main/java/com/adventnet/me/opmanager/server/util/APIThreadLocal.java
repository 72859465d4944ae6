package com.adventnet.me.opmanager.server.util;

/**
 * The details of the API request the current thread serves (user, login, client address, locale,
 * ...), set when the request is authenticated and removed when it ends.
 */
public class APIThreadLocal
{
	private static final ThreadLocal<Object> REQUEST_DETAILS = new ThreadLocal<Object>();

	public static Object get()
	{
		return REQUEST_DETAILS.get();
	}

	public static void set(Object details)
	{
		REQUEST_DETAILS.set(details);
	}

	public static void remove()
	{
		REQUEST_DETAILS.remove();
	}
}
