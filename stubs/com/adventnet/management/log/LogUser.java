// Stand-in for the management framework's log user (com.adventnet.management.log.LogUser): a named log
// that writes the messages whose level is within its own level (1 the most important) through
// java.util.logging, to the logger of the same name.
package com.adventnet.management.log;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LogUser {
	private final Logger logger;
	private final int level;

	protected LogUser(String name, int level) {
		this.logger = Logger.getLogger(name == null ? "LogUser" : name);
		this.level = level;
	}

	public void log(String message, int messageLevel) {
		if (messageLevel <= level) {
			logger.log(Level.INFO, message);
		}
	}

	public void fail(String message, Throwable cause) {
		logger.log(Level.SEVERE, message, cause);
	}

	public void logException(Throwable cause, int messageLevel) {
		if (messageLevel <= level) {
			logger.log(Level.WARNING, String.valueOf(cause), cause);
		}
	}
}
