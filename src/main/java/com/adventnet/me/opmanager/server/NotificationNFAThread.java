package com.adventnet.me.opmanager.server;

import java.util.Vector;

import com.adventnet.nms.alertdb.Alert;

/**
 * The queue of the notifications of the flow module's alarms (alarm codes "NFA_..."): the alert
 * observer hands over each such alarm with the notification templates it names that are enabled,
 * and this thread runs them in order like the other notifications.
 */
public class NotificationNFAThread extends NotificationThread
{
	public NotificationNFAThread()
	{
		setName("NotificationNFAThread");//No I18N
	}

	public void sendNotification(Vector<Long> templateIDs, Alert alert)
	{
		sendNotification(templateIDs, (String) alert.getProperties().get("ALARMCODE"), alert);//No I18N
	}
}
