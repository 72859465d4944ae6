package com.adventnet.netutils.scheduledreport;

import com.adventnet.netutils.fw.i18n.I18nUtil;

/**
 * Scheduled reports of the tools: the file format of a schedule (REPORTFORMAT 1 PDF, 2 XLS, 3 CSV,
 * in the order the scheduler form offers them).
 */
public class ScheduledReportUtil
{
	private static final String[] FORMAT_KEYS = {"opu.common.PDF", "opu.common.XLS", "opu.common.CSV"};

	/** The name of the format in the user's language; empty for an unknown format. */
	public static String getReportTypeI18N(Integer reportFormat)
	{
		if (reportFormat == null || reportFormat.intValue() < 1 || reportFormat.intValue() > FORMAT_KEYS.length)
		{
			return "";
		}
		return I18nUtil.getMsg(FORMAT_KEYS[reportFormat.intValue() - 1]);
	}
}
