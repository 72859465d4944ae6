package com.adventnet.me.opmanager.server.util;

import java.util.Properties;

import com.adventnet.management.log.LogMgr;
import com.adventnet.management.log.LogUser;

/**
 * Reports the outcome of a notification that a third-party integration (webhook, cloud service
 * desk) carried out: a line in the notification log (NOTIFLOGS) and an entry of the
 * notification-log report for the device, info when it went through, error when it failed.
 * The report properties are those the handlers fill: source, profileID, entity, action, message
 * and, for tickets, requestType, woID and errorDetails.
 */
public class TPINotificationReportHandler
{
	private static final TPINotificationReportHandler INSTANCE = new TPINotificationReportHandler();

	private final LogUser notificationLogs = LogMgr.getLogUser("NOTIFLOGS");//No I18N

	private TPINotificationReportHandler()
	{
	}

	public static TPINotificationReportHandler getInstance()
	{
		return INSTANCE;
	}

	public void report(boolean success, Properties reportProps)
	{
		if (reportProps == null)
		{
			return;
		}
		String source = reportProps.getProperty("source", "");//No I18N
		String profileID = reportProps.getProperty("profileID");//No I18N
		String entity = reportProps.getProperty("entity");//No I18N
		String message = reportProps.getProperty("message", "");//No I18N
		String errorDetails = reportProps.getProperty("errorDetails");//No I18N
		if (!success && errorDetails != null)
		{
			message = message + errorDetails;
		}
		notificationLogs.log(message + ", Action : " + reportProps.getProperty("action") + ", Source : " + source + ", Entity : " + entity + ", ProfileID : " + profileID, success ? 2 : 1);//No I18N
		Long profileId = null;
		try
		{
			profileId = profileID == null ? null : Long.valueOf(profileID.trim());
		}
		catch (NumberFormatException e)
		{
			notificationLogs.log("TPINotificationReportHandler :: profile id " + profileID + " is no number", 1);//No I18N
		}
		LogVariables kinds = LogVariables.getInstance();
		new PersistLogs().addNotificationLog(source, profileId, success ? kinds.info : kinds.error, message, entity);
	}
}
