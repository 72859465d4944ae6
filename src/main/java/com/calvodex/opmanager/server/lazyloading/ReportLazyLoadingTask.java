package com.calvodex.opmanager.server.lazyloading;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import com.adventnet.me.opmanager.server.ScheduleReports.ScheduleReports;

/**
 * One report export waiting in the lazy-loading queue: a manual export of one report (for the web
 * session that asked, to which the file is offered when ready) or a scheduled run of one or more
 * reports (taken one by one with getReportToExport, optionally merged into one XLSX).
 * Manual exports rank before scheduled ones; within each kind the older task goes first.
 */
public class ReportLazyLoadingTask implements Comparable<ReportLazyLoadingTask>
{
	private static final AtomicLong SEQUENCE = new AtomicLong();

	private final long reportId;
	private final String viewAs;
	private final boolean schedule;
	private final boolean xlsMerge;
	private final String exportSessionId;
	private final Map apiThreadLocal;
	private final Deque<Map> reportsToExport = new ArrayDeque<Map>();
	private final long sequence = SEQUENCE.getAndIncrement();

	/** Extra settings of the export: reportType ("ReportBuilder"), request filters, time period, fileName of a scheduled file... */
	public Map additionalData;

	/** The schedule this run belongs to, when the scheduler hands it over. */
	public ScheduleReports schReport;

	/** A manual export of one report in viewAs (PDF or XLS) for a web session; apiThreadLocal holds the requesting user's details for the audit. */
	public ReportLazyLoadingTask(long reportId, String viewAs, Map additionalData, String exportSessionId, Map apiThreadLocal)
	{
		this(reportId, viewAs, false, false, null, additionalData, exportSessionId, apiThreadLocal);
	}

	/** A scheduled run: the settings of each report to export (one schedule row each), or none to read them from the schedule tables by reportId. */
	public ReportLazyLoadingTask(long reportId, String viewAs, boolean xlsMerge, List<Map> reportsToExport, Map additionalData)
	{
		this(reportId, viewAs, true, xlsMerge, reportsToExport, additionalData, null, null);
	}

	private ReportLazyLoadingTask(long reportId, String viewAs, boolean schedule, boolean xlsMerge, List<Map> reportsToExport, Map additionalData, String exportSessionId, Map apiThreadLocal)
	{
		this.reportId = reportId;
		this.viewAs = viewAs;
		this.schedule = schedule;
		this.xlsMerge = xlsMerge;
		if (reportsToExport != null)
		{
			this.reportsToExport.addAll(reportsToExport);
		}
		this.additionalData = additionalData;
		this.exportSessionId = exportSessionId;
		this.apiThreadLocal = apiThreadLocal;
	}

	public long getReportId()
	{
		return reportId;
	}

	public String getViewAs()
	{
		return viewAs;
	}

	public boolean isSchedule()
	{
		return schedule;
	}

	public boolean isXLSMerge()
	{
		return xlsMerge;
	}

	public String getExportSessionId()
	{
		return exportSessionId;
	}

	public Map getApiThreadLocal()
	{
		return apiThreadLocal;
	}

	/** Whether no queued report is left to export. */
	public synchronized boolean isEmpty()
	{
		return reportsToExport.isEmpty();
	}

	/** Takes the next queued report's settings off the task, null when none is left. */
	public synchronized Map getReportToExport()
	{
		return reportsToExport.poll();
	}

	public int compareTo(ReportLazyLoadingTask other)
	{
		if (schedule != other.schedule)
		{
			return schedule ? 1 : -1;
		}
		return Long.compare(sequence, other.sequence);
	}
}
