package com.calvodex.opmanager.server.util;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Log of the SNMP requests of the server. Level 1 is the most important, 4 is debug.
 */
public class SnmpLogger
{
	private static final Logger LOGGER = Logger.getLogger("Snmp");//No I18N

	public static void logSnmpOut(int level, String msg)
	{
		Level l;
		switch (level)
		{
			case 1: l = Level.INFO; break;
			case 2: l = Level.FINE; break;
			case 3: l = Level.FINER; break;
			default: l = Level.FINEST;
		}
		LOGGER.log(l, msg);
	}
}
