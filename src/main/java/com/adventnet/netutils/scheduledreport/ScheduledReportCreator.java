package com.adventnet.netutils.scheduledreport;

/**
 * Writes the file of one report of a schedule (one implementation per file format).
 */
public interface ScheduledReportCreator
{
	void createReport(ScheduledReportContext schContext);
}
