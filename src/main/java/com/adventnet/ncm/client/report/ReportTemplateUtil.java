package com.adventnet.ncm.client.report;

/**
 * The report templates that schedules are made from.
 */
public class ReportTemplateUtil
{
	private static final ReportTemplateUtil INSTANCE = new ReportTemplateUtil();

	public static ReportTemplateUtil getInstance()
	{
		return INSTANCE;
	}
}
