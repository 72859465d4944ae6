package com.adventnet.me.opmanager.inventorymetricsdiscovery;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Log of the hardware inventory collection.
 */
public class DeviceMetricsLogger
{
	private static final Logger LOGGER = Logger.getLogger("DeviceMetrics");//No I18N

	public static void critical(String msg)
	{
		LOGGER.log(Level.INFO, msg);
	}

	public static void debug(String msg)
	{
		LOGGER.log(Level.FINE, msg);
	}

	/** level 1 is an error, higher levels are less important; t may be null. */
	public static void error(int level, String msg, Throwable t)
	{
		LOGGER.log(level <= 1 ? Level.SEVERE : Level.WARNING, msg, t);
	}
}
