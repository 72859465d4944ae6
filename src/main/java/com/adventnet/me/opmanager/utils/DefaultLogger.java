package com.adventnet.me.opmanager.utils;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Debug loggers of single modules (availability, interfaces), each a java.util.logging logger
 * under its own name, so that its level can be set on its own.
 */
public enum DefaultLogger
{
	AVAIL_DEBUG("AvailabilityDebug"),
	INTF_DEBUG("InterfaceDebug");

	private final Logger logger;

	DefaultLogger(String name)
	{
		this.logger = Logger.getLogger(name);
	}

	public void printLog(Level level, String message)
	{
		logger.log(level, message);
	}

	public void printErr(Level level, String message, Throwable t)
	{
		logger.log(level, message, t);
	}
}
