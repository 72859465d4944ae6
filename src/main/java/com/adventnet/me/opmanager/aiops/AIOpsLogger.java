package com.adventnet.me.opmanager.aiops;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Log of the anomaly detection and forecast features. Level 1 is the most important, 4 is debug.
 */
public class AIOpsLogger
{
	private static final Logger LOGGER = Logger.getLogger("AIOps");//No I18N

	private static Level toLevel(int level)
	{
		switch (level)
		{
			case 1: return Level.INFO;
			case 2: return Level.FINE;
			case 3: return Level.FINER;
			default: return Level.FINEST;
		}
	}

	public static void printLog(int level, String msg)
	{
		LOGGER.log(toLevel(level), msg);
	}

	public static void printErr(int level, String msg, Throwable t)
	{
		LOGGER.log(level <= 1 ? Level.SEVERE : Level.WARNING, msg, t);
	}
}
