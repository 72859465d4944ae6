package com.calvodex.opmanager.server.restapi;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Log of the REST API discovery and data collection.
 */
public class RESTAPILogger
{
	private static final Logger LOGGER = Logger.getLogger("RESTAPI");//No I18N

	public static void critical(String msg)
	{
		LOGGER.log(Level.WARNING, msg);
	}

	public static void debug(String msg)
	{
		LOGGER.log(Level.FINE, msg);
	}

	public static void error(String msg, Throwable t)
	{
		LOGGER.log(Level.SEVERE, msg, t);
	}
}
