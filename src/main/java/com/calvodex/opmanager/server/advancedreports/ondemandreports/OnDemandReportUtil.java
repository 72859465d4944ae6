package com.calvodex.opmanager.server.advancedreports.ondemandreports;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.me.opmanager.server.report.ReportsLogger;
import com.adventnet.me.opmanager.server.reports.CustomReportParams;
import com.adventnet.nms.util.NmsUtil;
import com.calvodex.opmanager.server.advancedreports.AdvReportsConstants;
import com.calvodex.server.pns.PNSProvider;

/**
 * The on-demand advanced reports under way: their state (OnDemandReportsCache by report id, the
 * schedule runs by schedule id, the schedulers waiting for probe answers), their status
 * (ODREPORTSTATUS: REPORTID, STATUS 1 generating / 2 generated / 3 failed, UPDATEDTIME, pushed to
 * the web clients of a user's request), the probe request of each (REPORTTOREQUESTMAPPING) and the
 * files made (ODREPORTFILES).
 */
public class OnDemandReportUtil {
	private static final OnDemandReportUtil INSTANCE = new OnDemandReportUtil();

	/** Report generated. */
	static final long STATUS_GENERATED = 2L;
	/** Report failed. */
	static final long STATUS_FAILED = 3L;

	private final Map<Long, OnDemandReportsCache> reportCache = new ConcurrentHashMap<Long, OnDemandReportsCache>();
	private final Map<Long, OnDemandScheduleCache> scheduleReportCache = new ConcurrentHashMap<Long, OnDemandScheduleCache>();
	private final List<Scheduler> schedulers = new CopyOnWriteArrayList<Scheduler>();
	private final ReportsLogger logger = new ReportsLogger(OnDemandReportUtil.class.getName());

	public static OnDemandReportUtil getInstance() {
		return INSTANCE;
	}

	public OnDemandReportsCache getReportCache(long reportId) {
		return reportCache.get(reportId);
	}

	/** Keeps the state of a report whose generation is asked for, until it is over (deleteFromCache). */
	public void addToCache(long reportId, OnDemandReportsCache cache) {
		reportCache.put(reportId, cache);
	}

	public void deleteFromCache(long reportId) {
		reportCache.remove(reportId);
	}

	public OnDemandScheduleCache getODScheduleCache(long scheduleId) {
		return scheduleReportCache.get(scheduleId);
	}

	/** Keeps the run of a schedule whose reports are generated on demand, until its last report is done. */
	public void addODScheduleCache(long scheduleId, OnDemandScheduleCache cache) {
		scheduleReportCache.put(scheduleId, cache);
	}

	public void deleteFromScheduleReportCache(long scheduleId) {
		scheduleReportCache.remove(scheduleId);
	}

	/** Keeps the scheduler that checks a request's probe answers, until the request is cleaned up. */
	public void addSchedulerToCache(Scheduler scheduler) {
		schedulers.add(scheduler);
	}

	/**
	 * Whether the report needs its data from the probes: on a central server, a report with
	 * performance (1000), availability (1001) or performance-group (1002) columns, or an
	 * availability filter. Inventory-only reports are made from the central server's own data.
	 */
	public boolean isOnDemandRequest(CustomReportParams params) {
		if (!NmsUtil.isCentral || params == null || params.advancedReportsData == null) {
			return false;
		}
		try {
			Object selected = params.advancedReportsData.get("selectedColumns");//No I18N
			if (selected != null) {
				JSONObject columns = new JSONObject(selected.toString());
				for (String key : new String[] { "1000", "1001", "1002" }) {//No I18N
					if (columns.has(key) && columns.get(key) instanceof JSONArray && ((JSONArray) columns.get(key)).length() > 0) {
						return true;
					}
				}
			}
			Object criteria = params.advancedReportsData.get("criteria");//No I18N
			if (criteria != null) {
				JSONObject filters = new JSONObject(criteria.toString());
				return filters.has("hasAvailability") && "true".equals(filters.get("hasAvailability").toString());//No I18N
			}
		} catch (Exception e) {
			logger.warning("isOnDemandRequest: unreadable report data of " + params.reportID + " : " + e.getMessage());//No I18N
		}
		return false;
	}

	/** Records the status of the report and when it was reached. */
	public void addReportStatus(long reportId, long status, long time) throws Exception {
		try (Connection conn = RelationalAPI.getInstance().getConnection();
				PreparedStatement ps = conn.prepareStatement("INSERT INTO ODREPORTSTATUS (REPORTID, STATUS, UPDATEDTIME) VALUES (?, ?, ?) ON CONFLICT (REPORTID) DO UPDATE SET STATUS = EXCLUDED.STATUS, UPDATEDTIME = EXCLUDED.UPDATEDTIME")) {//No I18N
			ps.setLong(1, reportId);
			ps.setLong(2, status);
			ps.setLong(3, time);
			ps.executeUpdate();
		}
	}

	/** Pushes the status of the report to the connected web clients. */
	public void sendReportStatusToUI(long status, long reportId) {
		try {
			JSONObject statusObj = new JSONObject();
			statusObj.put("reportId", reportId);//No I18N
			statusObj.put("status", status);//No I18N
			JSONObject notifObj = new JSONObject();
			notifObj.put("odReportStatus", statusObj);//No I18N
			PNSProvider.sendToAllConnectedSessions(notifObj.toString());
		} catch (Exception e) {
			logger.warning("sendReportStatusToUI: report " + reportId + " : " + e.getMessage());//No I18N
		}
	}

	/** Tells the connected web clients which probes were down for the report. */
	public void sendProbeDownMessageToUI(long reportId, List<String> downProbes) {
		try {
			JSONObject probeObj = new JSONObject();
			probeObj.put("reportId", reportId);//No I18N
			probeObj.put("downProbes", new JSONArray(downProbes));//No I18N
			JSONObject notifObj = new JSONObject();
			notifObj.put("odReportProbesDown", probeObj);//No I18N
			PNSProvider.sendToAllConnectedSessions(notifObj.toString());
		} catch (Exception e) {
			logger.warning("sendProbeDownMessageToUI: report " + reportId + " : " + e.getMessage());//No I18N
		}
	}

	/**
	 * Ends a report whose generation is over: records whether it was generated, tells a waiting
	 * user (generation type 1), and drops the report's state and its request.
	 */
	public void finishReport(long reportId, long requestId, boolean generated) throws Exception {
		OnDemandReportsCache cache = getReportCache(reportId);
		long status = generated ? STATUS_GENERATED : STATUS_FAILED;
		addReportStatus(reportId, status, System.currentTimeMillis());
		if (cache != null && cache.getGenerationType() == 1) {
			sendReportStatusToUI(status, reportId);
		}
		deleteFromCache(reportId);
		cleanUpRequest(requestId);
	}

	/**
	 * Generates the report from the data at hand (the answers of the probes of requestId, or the
	 * server's own data with requestId -1), then ends it (finishReport). Returns whether a report
	 * was generated.
	 */
	public boolean generateReport(long reportId, long requestId) throws Exception {
		boolean generated = false;
		try {
			generated = new OnDemandReportGenerator(reportId, requestId).generateODReport();
		} catch (Exception e) {
			logger.warning("generateReport: report " + reportId + " not generated : " + e.getMessage());//No I18N
			logger.throwing(e);
		} finally {
			finishReport(reportId, requestId, generated);
		}
		return generated;
	}

	/** Drops what a probe request left: its mapping to the report, its checker's scheduler and its PDF parts. */
	public void cleanUpRequest(long requestId) throws Exception {
		if (requestId < 0) {
			return;
		}
		try (Connection conn = RelationalAPI.getInstance().getConnection();
				PreparedStatement ps = conn.prepareStatement("DELETE FROM REPORTTOREQUESTMAPPING WHERE REQUESTID = ?")) {//No I18N
			ps.setLong(1, requestId);
			ps.executeUpdate();
		}
		for (Iterator<Scheduler> it = schedulers.iterator(); it.hasNext();) {
			Scheduler scheduler = it.next();
			if (scheduler.getName() != null && scheduler.getName().endsWith("_" + requestId)) {//No I18N
				scheduler.stopThis();
				schedulers.remove(scheduler);
			}
		}
		File[] parts = tempDirectory().listFiles((dir, name) -> name.startsWith("ODReport_" + requestId + "_"));//No I18N
		if (parts != null) {
			for (File part : parts) {
				part.delete();
			}
		}
	}

	/** The folder of today's files under a report's folder, ending with a separator. */
	public String getDateFolderPath() {
		return new SimpleDateFormat("yyyy_MM_dd").format(new Date()) + File.separator;//No I18N
	}

	/** A new temporary PDF part for the request. */
	public String getTempFileName(long requestId) {
		return tempDirectory().getPath() + File.separator + "ODReport_" + requestId + "_" + System.nanoTime() + ".pdf";//No I18N
	}

	private File tempDirectory() {
		return new File(AdvReportsConstants.ODREPORT_PARENT_DIRECTORY + File.separator + "temp");//No I18N
	}

	/** Records a made file of the report for the user who asked for it. */
	public void addFileMetaDataToDB(long reportId, File file, long userId) throws Exception {
		try (Connection conn = RelationalAPI.getInstance().getConnection();
				PreparedStatement ps = conn.prepareStatement("INSERT INTO ODREPORTFILES (REPORTID, FILENAME, FILEPATH, FILESIZE, USERID, GENERATEDTIME) VALUES (?, ?, ?, ?, ?, ?) ON CONFLICT (REPORTID, FILEPATH) DO UPDATE SET FILESIZE = EXCLUDED.FILESIZE, GENERATEDTIME = EXCLUDED.GENERATEDTIME")) {//No I18N
			ps.setLong(1, reportId);
			ps.setString(2, file.getName());
			ps.setString(3, file.getAbsolutePath());
			ps.setLong(4, file.length());
			ps.setLong(5, userId);
			ps.setLong(6, System.currentTimeMillis());
			ps.executeUpdate();
		}
	}
}
