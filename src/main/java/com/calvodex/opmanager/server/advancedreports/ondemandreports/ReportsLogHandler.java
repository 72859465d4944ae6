package com.calvodex.opmanager.server.advancedreports.ondemandreports;

import java.sql.Connection;
import java.sql.PreparedStatement;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.server.report.ReportsLogger;

/**
 * The log of a report's generation that the report log view shows: one REPORTSLOGGER row
 * (REPORTID, LOGTYPE = the level, "ERROR" or "INFO", LOGGEDTIME, MESSAGE) per entry.
 */
public class ReportsLogHandler {
	private static final ReportsLogHandler INSTANCE = new ReportsLogHandler();
	private final ReportsLogger logger = new ReportsLogger(ReportsLogHandler.class.getName());

	public static ReportsLogHandler getInstance() {
		return INSTANCE;
	}

	/** Logs the message for the report, of the given report type, at the level. */
	public void addLogEntry(long reportId, Object reportType, String message, String logLevel) throws Exception {
		try (Connection conn = RelationalAPI.getInstance().getConnection();
				PreparedStatement ps = conn.prepareStatement("INSERT INTO REPORTSLOGGER (REPORTID, LOGTYPE, LOGGEDTIME, MESSAGE) VALUES (?, ?, ?, ?)")) {//No I18N
			ps.setLong(1, reportId);
			ps.setString(2, logLevel);
			ps.setLong(3, System.currentTimeMillis());
			ps.setString(4, message);
			ps.executeUpdate();
		}
		logger.info("Report " + reportId + " (" + reportType + ") " + logLevel + " : " + message);//No I18N
	}
}
