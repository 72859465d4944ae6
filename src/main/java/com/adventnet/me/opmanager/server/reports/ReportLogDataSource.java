/*
 * Reads the stored log entries for one report and returns them as maps for display. A single query
 * joins REPORTSLOGGER to CustomReport on REPORTID = ID. Each log row then becomes a map of type,
 * raw and formatted time, message, report id and, when known, report name. Any exception is logged
 * and the maps built so far are returned, so callers get an empty or partial list instead of an
 * error.
 */
package com.adventnet.me.opmanager.server.reports;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.me.opmanager.server.report.ReportUtil;
import com.adventnet.me.opmanager.server.report.ReportsDataStore;
import com.adventnet.me.opmanager.server.report.ReportsLogger;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ReportLogDataSource {

	private ReportsLogger logger = new ReportsLogger(ReportLogDataSource.class.getName());
	
	public List generateReport(long reportId) {
		List<Map> reportResponse = new ArrayList<Map>();
		try {
			SelectQuery query = new SelectQueryImpl(new Table("REPORTSLOGGER"));
	        query.addSelectColumn(new Column("REPORTSLOGGER", "*"));
	        query.addSelectColumn(new Column("CustomReport", "*"));
	        Criteria criteria = new Criteria(new Column("REPORTSLOGGER", "REPORTID"), Long.valueOf(reportId), 0);
	        query.setCriteria(criteria);
	        query.addJoin(new Join("REPORTSLOGGER", "CustomReport", new String[] { "REPORTID" }, new String[] { "ID" }, 1));
	        DataObject dataObject = DataAccess.get(query);
	        Iterator logRows = dataObject.getRows("REPORTSLOGGER");
	        while(logRows.hasNext()) {
	        	Map eachLogMap = new HashMap();
	        	Row eachLogEntry = (Row) logRows.next();
	        	// Calling toString on a missing value throws, which ends the loop through the
	        	// catch below.
	        	String logtype = eachLogEntry.get("LOGTYPE").toString();
	        	Long loggedTime = Long.parseLong(eachLogEntry.get("LOGGEDTIME").toString());
	        	String message = eachLogEntry.get("MESSAGE").toString();
	        	eachLogMap.put("logType", logtype);
	        	eachLogMap.put("logTime", loggedTime);
	        	eachLogMap.put("readableTime", ReportUtil.getInstance().formatDefaultTime(loggedTime.longValue()));
	        	eachLogMap.put("message", message);
	        	eachLogMap.put("reportId", reportId);
	        	// The name depends only on reportId, so every row gets the same one. When a
	        	// CustomReport row is present the stored name is used as written; otherwise it is
	        	// resolved through NmsUtil.GetString. A null name leaves out the reportName key.
	        	String reportName = ReportsDataStore.getInstance().getReportNameFromId(reportId);
	        	if(reportName != null) {
		        	Row customReport = dataObject.getRow("CustomReport");
		        	if(customReport != null) {
		        		eachLogMap.put("reportName", reportName);
		        	} else {
		        		eachLogMap.put("reportName", NmsUtil.GetString(reportName));
		        	}
	        	}
	        	reportResponse.add(eachLogMap);
	        }
		} catch(Exception e) {
			logger.warning("Exception in generateReport for ReportLogDataSource, Message : " + e.getMessage());
			logger.throwing(e);
		}
		return reportResponse;
	}
}
