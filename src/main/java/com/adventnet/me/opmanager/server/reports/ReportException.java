package com.adventnet.me.opmanager.server.reports;

/**
 * Thrown when a report cannot be generated, copied or saved.
 */
public class ReportException extends Exception
{
	private static final long serialVersionUID = 1L;
}
