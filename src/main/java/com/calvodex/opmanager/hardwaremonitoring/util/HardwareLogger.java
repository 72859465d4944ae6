package com.calvodex.opmanager.hardwaremonitoring.util;

import java.util.logging.Level;
import java.util.logging.Logger;

/** Log of the hardware monitoring. */
public class HardwareLogger {
	private static final Logger LOGGER = Logger.getLogger("HardwareMonitoring");//No I18N

	/** An error, with its cause when there is one. */
	public static void error(String msg, Throwable t) {
		LOGGER.log(Level.SEVERE, msg, t);
	}
}
