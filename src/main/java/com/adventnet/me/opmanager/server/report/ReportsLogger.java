package com.adventnet.me.opmanager.server.report;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Logger of the report and data-archive code, one per class name. An exception caught by the
 * reports is written with its stack trace at SEVERE.
 */
public class ReportsLogger
{
	private final Logger logger;

	public ReportsLogger(String name)
	{
		this.logger = Logger.getLogger(name);
	}

	public void finest(String message)
	{
		logger.finest(message);
	}

	public void fine(String message)
	{
		logger.fine(message);
	}

	public void info(String message)
	{
		logger.info(message);
	}

	public void warning(String message)
	{
		logger.warning(message);
	}

	public void throwing(Throwable t)
	{
		logger.log(Level.SEVERE, t.getMessage(), t);
	}
}
