package com.adventnet.me.opmanager.server.util;

import java.util.LinkedList;

import com.adventnet.management.log.LogMgr;
import com.adventnet.management.log.LogUser;
import com.adventnet.nms.alertdb.Alert;

/**
 * The notifications sent lately, kept in memory (the newest 1000) and written to the
 * notification log: profile, alarm, status and whether it was a delayed one.
 */
public class NotificationSentLogs
{
	private static final int MAX_ENTRIES = 1000;
	private static NotificationSentLogs handle = null;

	private final LinkedList<Object[]> sent = new LinkedList<Object[]>();
	private final LogUser notificationLogs = LogMgr.getLogUser("NOTIFLOGS");//No I18N

	public static synchronized NotificationSentLogs getInstance()
	{
		if (handle == null)
		{
			handle = new NotificationSentLogs();
		}
		return handle;
	}

	public synchronized void addNotifSentLog(long profileId, Alert alert, int status, boolean delayed)
	{
		sent.addLast(new Object[]{profileId, alert.getEntity(), alert.getSeverity(), status, delayed, System.currentTimeMillis()});
		if (sent.size() > MAX_ENTRIES)
		{
			sent.removeFirst();
		}
		notificationLogs.log("Notification sent :: profileId :: " + profileId + " Entity: " + alert.getEntity() + " status: " + status + (delayed ? " (delayed)" : ""), 2);//No I18N
	}
}
