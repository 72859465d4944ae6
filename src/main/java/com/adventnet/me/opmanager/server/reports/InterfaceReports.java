package com.adventnet.me.opmanager.server.reports;

/**
 * The interface reports (interfaces by traffic, utilization, errors, discards ...). Each reads
 * the interface data through the columns of its InterfaceReportParams: the expressions of the
 * minimum, maximum and average of its monitor over the interface data tables (as
 * InterfaceReportColumns keeps them per report) and the unit they are in.
 */
public class InterfaceReports
{
	/** The columns one interface report reads; empty until the report's are set. */
	public class InterfaceReportParams
	{
		public String minColumn = null;
		public String maxColumn = null;
		public String avgColumn = null;
		public String unit = null;
	}
}
