package com.calvodex.opmanager.lama;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Log of the LaMa integration. Level 1 is the most important, 4 is debug.
 */
public class LamaLogger {
	private static final Logger LOGGER = Logger.getLogger("LaMa");//No I18N

	private static Level toLevel(int level) {
		switch (level) {
			case 1: return Level.INFO;
			case 2: return Level.FINE;
			case 3: return Level.FINER;
			default: return Level.FINEST;
		}
	}

	public static void printLog(int level, String msg) {
		LOGGER.log(toLevel(level), msg);
	}

	public static void printErr(int level, String msg, Throwable t) {
		LOGGER.log(level <= 1 ? Level.SEVERE : Level.WARNING, msg, t);
	}
}
