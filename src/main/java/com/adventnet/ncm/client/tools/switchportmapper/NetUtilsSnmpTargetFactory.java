package com.adventnet.ncm.client.tools.switchportmapper;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The log that the switch port mapper's SNMP targets and tables share.
 */
public class NetUtilsSnmpTargetFactory
{
	private static final Logger LOGGER = Logger.getLogger("SWITCH_Scan_Logger");

	public static void log(String msg, Object[] args)
	{
		LOGGER.log(Level.FINE, msg, args);
	}

	public static void log(String msg)
	{
		LOGGER.log(Level.FINE, msg);
	}
}
