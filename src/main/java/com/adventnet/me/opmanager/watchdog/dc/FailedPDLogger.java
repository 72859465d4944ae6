package com.adventnet.me.opmanager.watchdog.dc;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Log of the data-collection watchdog. Level 1 is the most important, 4 is debug.
 */
public class FailedPDLogger
{
	private static final Logger LOGGER = Logger.getLogger("FailedPDWatchDog");//No I18N

	/** Extra detail, written only while FailedPDConstants.isAdditionalLog is on. */
	public static void printAdditionalLog(int level, String msg)
	{
		if (FailedPDConstants.isAdditionalLog)
		{
			LOGGER.log(level <= 1 ? Level.INFO : Level.FINE, msg);
		}
	}

	public static void printErr(int level, String msg, Throwable t)
	{
		LOGGER.log(level <= 1 ? Level.SEVERE : Level.WARNING, msg, t);
	}
}
