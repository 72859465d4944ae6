package com.adventnet.netutils.fw.report;

import java.util.Map;

/**
 * A tool whose results can be exported as a report: the values of the report, the design file
 * that lays them out and the formats it may be exported in.
 */
public interface ReportDataProvider
{
	Map getReportParams();

	String getDesignFileName();

	String[] getReportFormats();

	boolean isDataAvailable();
}
