package com.calvodex.opmanager.server.advancedreports.ondemandreports;

import com.adventnet.me.opmanager.server.report.ReportsLogger;

/**
 * Runs when the time the probes had to answer an on-demand report request is up: a report still
 * waiting is generated from what has come in (the probes that did not answer leave it partial);
 * one generated already only has its request cleaned up.
 */
public class OnDemandReportChecker implements Runnable {
	private final long requestId;
	private final long reportId;
	private final ReportsLogger logger = new ReportsLogger(OnDemandReportChecker.class.getName());

	public OnDemandReportChecker(long requestId, long reportId) {
		this.requestId = requestId;
		this.reportId = reportId;
	}

	@Override
	public void run() {
		OnDemandReportUtil odRepUtil = OnDemandReportUtil.getInstance();
		try {
			if (odRepUtil.getReportCache(reportId) == null) {
				odRepUtil.cleanUpRequest(requestId);
				return;
			}
			logger.info("Probe response time is up for report " + reportId + ", request " + requestId + "; generating with the data received");//No I18N
			odRepUtil.generateReport(reportId, requestId);
		} catch (Exception e) {
			logger.warning("Exception in OnDemandReportChecker for report " + reportId + " : " + e.getMessage());//No I18N
			logger.throwing(e);
		}
	}
}
