package com.adventnet.me.appmanager;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Log of the application-monitoring plug-in integration.
 */
public class APMPluginLogger
{
	private static final Logger LOGGER = Logger.getLogger("APMPlugin");//No I18N

	public static void critical(String msg)
	{
		LOGGER.log(Level.SEVERE, msg);
	}

	public static void minor(String msg)
	{
		LOGGER.log(Level.INFO, msg);
	}

	public static void debug(String msg)
	{
		LOGGER.log(Level.FINE, msg);
	}

	/** level 1 is an error, higher levels are less important. */
	public static void error(int level, String msg, Throwable t)
	{
		LOGGER.log(level <= 1 ? Level.SEVERE : Level.WARNING, msg, t);
	}
}
