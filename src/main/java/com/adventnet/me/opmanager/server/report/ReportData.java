package com.adventnet.me.opmanager.server.report;

/**
 * A report as its definition stores it: its id, name and the name of its type (ReportType, as
 * "Advanced Reports").
 */
public class ReportData
{
	public long reportID;
	public String name = null;
	public String reportType = null;
}
