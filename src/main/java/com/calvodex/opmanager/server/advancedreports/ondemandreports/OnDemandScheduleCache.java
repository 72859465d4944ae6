package com.calvodex.opmanager.server.advancedreports.ondemandreports;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import com.adventnet.me.opmanager.server.ScheduleReports.ScheduleReports;
import com.calvodex.opmanager.server.lazyloading.SXSSFStream;

/**
 * One run of a report schedule whose advanced reports are generated on demand: the format of its
 * files, whether the reports go into one merged workbook (and that workbook), the schedule's
 * sender, and the reports still to be generated. The run is sent when the last report is done.
 */
public class OnDemandScheduleCache {
	private final ScheduleReports scheduleReports;
	private final String scheduleViewType;
	private final boolean xlsMerge;
	private final SXSSFStream sxssfStream;
	private final List<String> reportNames = new ArrayList<String>();

	public OnDemandScheduleCache(ScheduleReports scheduleReports, String scheduleViewType, boolean xlsMerge, SXSSFStream sxssfStream, Collection<String> reportNames) {
		this.scheduleReports = scheduleReports;
		this.scheduleViewType = scheduleViewType;
		this.xlsMerge = xlsMerge;
		this.sxssfStream = sxssfStream;
		if (reportNames != null) {
			this.reportNames.addAll(reportNames);
		}
	}

	public ScheduleReports getScheduleReports() {
		return scheduleReports;
	}

	/** PDF or XLS. */
	public String getScheduleViewType() {
		return scheduleViewType;
	}

	public boolean isXlsMerge() {
		return xlsMerge;
	}

	/** The workbook every report of a merged run adds its sheet to. */
	public SXSSFStream getSxssfStream() {
		return sxssfStream;
	}

	public synchronized void removeReportNameFromList(String reportName) {
		reportNames.remove(reportName);
	}

	public synchronized List<String> getReportNames() {
		return new ArrayList<String>(reportNames);
	}

	public synchronized boolean allReportsGenerated() {
		return reportNames.isEmpty();
	}
}
