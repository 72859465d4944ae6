package com.calvodex.opmanager.server.advancedreports.ondemandreports;

public class OnDemandReportUtil {
	private static final OnDemandReportUtil INSTANCE = new OnDemandReportUtil();

	public static OnDemandReportUtil getInstance() {
		return INSTANCE;
	}
}
