/*
 * Routes virtualization log messages to a general "Virtual" logger and its HyperV and Xen child
 * loggers, turning a small integer importance into a java.util.logging level. Output calls map 1,
 * 2 and 3 to INFO, FINE and FINER, and any other value to FINEST. Error calls map 1 or less to
 * SEVERE and anything higher to WARNING.
 */
package com.calvodex.opmanager.virtual.util;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Logs of the virtualization monitoring (VMware, Hyper-V, Xen). Level 1 is the most important,
 * 4 is debug.
 */
public class VirtualLogger
{
	private static final Logger VIRTUAL = Logger.getLogger("Virtual");//No I18N
	/**
	 * These loggers are named under "Virtual", so by default their records also reach any handlers
	 * attached to the "Virtual" logger.
	 */
	private static final Logger HYPERV = Logger.getLogger("Virtual.HyperV");//No I18N
	private static final Logger XEN = Logger.getLogger("Virtual.Xen");//No I18N

	private static Level toLevel(int level)
	{
		// The value 0, negative values and values above 3 all become FINEST, so those messages
		// appear only where FINEST is enabled.
		switch (level)
		{
			case 1: return Level.INFO;
			case 2: return Level.FINE;
			case 3: return Level.FINER;
			default: return Level.FINEST;
		}
	}

	private static Level errLevel(int level)
	{
		// For example, level 0 or 1 gives SEVERE and level 2 or 4 gives WARNING, so errors never
		// drop below WARNING.
		return level <= 1 ? Level.SEVERE : Level.WARNING;
	}

	public static void printLog(int level, String msg)
	{
		VIRTUAL.log(toLevel(level), msg);
	}

	public static void printErr(int level, String msg, Throwable t)
	{
		VIRTUAL.log(errLevel(level), msg, t);
	}

	public static void logHyperVOut(int level, String msg)
	{
		HYPERV.log(toLevel(level), msg);
	}

	public static void logHyperVError(int level, String msg)
	{
		HYPERV.log(errLevel(level), msg);
	}

	public static void logHyperVError(int level, String msg, Throwable t)
	{
		HYPERV.log(errLevel(level), msg, t);
	}

	public static void logXenOut(int level, String msg)
	{
		XEN.log(toLevel(level), msg);
	}

	public static void logXenErr(int level, String msg, Throwable t)
	{
		XEN.log(errLevel(level), msg, t);
	}
}
