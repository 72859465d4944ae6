package com.adventnet.netutils.scheduledreport;

/**
 * What a report creator needs of one report of a schedule: the query of the report, the name of the
 * schedule, the name of the report (the file is named after it), the tool, and the reports directory.
 * The file goes to rptHome/toolID/reportName/qRptName.
 */
public class ScheduledReportContext
{
	private String queryDetails;
	private String reportName;
	private String qRptName;
	private String toolID;
	private String rptHome;

	public ScheduledReportContext(String queryDetails, String reportName, String qRptName, String toolID, String rptHome)
	{
		this.queryDetails = queryDetails;
		this.reportName = reportName;
		this.qRptName = qRptName;
		this.toolID = toolID;
		this.rptHome = rptHome;
	}

	public String getQueryDetails()
	{
		return queryDetails;
	}

	public String getReportName()
	{
		return reportName;
	}

	public String getQRptName()
	{
		return qRptName;
	}

	public String getToolID()
	{
		return toolID;
	}

	public String getRptHome()
	{
		return rptHome;
	}
}
