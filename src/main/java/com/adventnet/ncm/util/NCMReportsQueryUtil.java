package com.adventnet.ncm.util;

import java.util.Arrays;
import java.util.List;

/**
 * Which export each report view has: the firmware-vulnerability reports (their own export), the
 * reports exported to XLSX with several sheets, and the other report views, exported to XLSX as
 * one sheet of their CSV rows.
 */
public class NCMReportsQueryUtil
{
	private static final List<String> FV_REPORTS = Arrays.asList("FirmVulCveReport_RTab", "FirmVulDeviceReport_RTab",
			"FirmVulVersionReport_RTab", "FvDeviceVulnHistoryReport_RTab", "FvFixTrendReport_RTab",
			"FvFixTrendCveReport_RTab", "FirmwareVulnerabilityReport_RTab");

	private static final List<String> SHEET_REPORTS = Arrays.asList("CustomReports_RTab", "HardwareInventoryReport_RTab",
			"BackupStatusReport_RTab", "CustomTemplateResultView", "RestApiCustomTemplateResultView",
			"OsVersionHistoryReport_RTab", "DeviceCredentialProfilesReport_RTab");

	public static boolean isFvReport(String viewName)
	{
		return FV_REPORTS.contains(viewName);
	}

	public static boolean isXlsSupportOld(String viewName)
	{
		return SHEET_REPORTS.contains(viewName);
	}

	public static boolean isXlsSupportNew(String viewName)
	{
		return viewName != null && viewName.endsWith("_RTab") && !isFvReport(viewName) && !isXlsSupportOld(viewName);
	}
}
