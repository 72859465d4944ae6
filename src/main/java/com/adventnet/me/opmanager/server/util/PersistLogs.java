package com.adventnet.me.opmanager.server.util;

import java.sql.Connection;
import java.sql.PreparedStatement;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.utils.OpManagerLogger;

/**
 * Writes the logs that the log reports show: the notifications sent for a device (SystemLog,
 * shown by the notification-log report) and the runs of a scheduled report (REPORTSLOGGER,
 * shown by the report log viewer).
 */
public class PersistLogs
{
	private static final String NOTIFICATION_LOG_SQL = "INSERT INTO SystemLog (MOID, TRIGGERID, TYPE, TRIGGERTYPE, LOGMESSAGE, COLLECTIONTIME, LOGENTITY)"//No I18N
			+ " SELECT ManagedObject.MOID, ?, ?, LogTriggerType.ID, ?, ?, ? FROM ManagedObject, LogTriggerType WHERE ManagedObject.NAME = ? AND LogTriggerType.TYPE = 'Notification'";//No I18N

	private static final String REPORT_LOG_SQL = "INSERT INTO REPORTSLOGGER (REPORTID, LOGTYPE, LOGGEDTIME, MESSAGE) VALUES (?, ?, ?, ?)";//No I18N

	/**
	 * Logs a notification of the profile for the device named source; type is a LogVariables
	 * kind. A source that is no managed object gets no entry, as the report lists devices only.
	 */
	public void addNotificationLog(String source, Long profileId, int type, String message, String entity)
	{
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement(NOTIFICATION_LOG_SQL))
		{
			ps.setLong(1, profileId == null ? -1L : profileId.longValue());
			ps.setInt(2, type);
			ps.setString(3, message);
			ps.setTimestamp(4, new java.sql.Timestamp(System.currentTimeMillis()));
			ps.setString(5, entity);
			ps.setString(6, source);
			if (ps.executeUpdate() == 0)
			{
				OpManagerLogger.printLog(4, "PersistLogs :: no device " + source + " for the notification log of profile " + profileId);//No I18N
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "PersistLogs :: cannot log the notification of profile " + profileId + " for " + source, e);//No I18N
		}
	}

	/** Logs a run of the scheduled report as info. */
	public void addReportLog(long reportId, String message)
	{
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement(REPORT_LOG_SQL))
		{
			ps.setLong(1, reportId);
			ps.setInt(2, LogVariables.getInstance().info);
			ps.setLong(3, System.currentTimeMillis());
			ps.setString(4, message);
			ps.executeUpdate();
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "PersistLogs :: cannot log the run of report " + reportId, e);//No I18N
		}
	}
}
