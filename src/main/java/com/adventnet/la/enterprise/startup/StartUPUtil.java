package com.adventnet.la.enterprise.startup;

/**
 * How this server started in a distributed firewall log analysis set-up: whether it is the
 * admin server, which serves the administration pages and APIs of the whole set-up (setting
 * "la.admin.server", true or false; false when unset).
 */
public class StartUPUtil
{
	private static final StartUPUtil INSTANCE = new StartUPUtil();

	public static StartUPUtil getInstance()
	{
		return INSTANCE;
	}

	public boolean isAdminServer()
	{
		return Boolean.parseBoolean(System.getProperty("la.admin.server", "false"));
	}
}
