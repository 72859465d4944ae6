// Stand-in for the Smart Update Manager library (com.adventnet.tools.sum.log.SUMLogManager): the client's log,
// written through java.util.logging.
package com.adventnet.tools.sum.log;

import java.util.logging.Level;
import java.util.logging.Logger;

public class SUMLogManager
{
	private static final Logger LOGGER = Logger.getLogger("SUMClient");

	public static void log(String message) { LOGGER.info(message); }
	public static void fail(String message) { LOGGER.severe(message); }
	public static void fail(String message, Exception e) { LOGGER.log(Level.SEVERE, message, e); }
	public static void dispose() { }
}
