package com.adventnet.me.opmanager.server;

import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;

import com.adventnet.me.opmanager.server.util.NotificationHandler;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.alertdb.Alert;

/**
 * The queue of alarm notifications: the alert observer hands over each alarm with the
 * notification profiles it triggers, and this thread works through them in order, so that the
 * observer never waits for a mail server or a script. countAtEntry and countAtExit count the
 * notifications put in and taken out; their difference is the length of the queue, which the
 * mail server monitor watches.
 *
 * Each profile taken from the queue is run by the notification handler with the action of that
 * profile (mail, SMS, script, ticket, run book).
 */
public class NotificationThread extends Thread
{
	public static volatile int countAtEntry = 0;
	public static volatile int countAtExit = 0;

	private final LinkedBlockingQueue<Object[]> queue = new LinkedBlockingQueue<Object[]>();

	public NotificationThread()
	{
		super("NotificationThread");//No I18N
		setDaemon(true);
	}

	public void sendNotification(Vector profiles, String alarmCode, Alert alert)
	{
		synchronized (NotificationThread.class)
		{
			countAtEntry++;
		}
		queue.add(new Object[]{profiles, alarmCode, alert});
	}

	public void run()
	{
		while (!isInterrupted())
		{
			Object[] job;
			try
			{
				job = queue.take();
			}
			catch (InterruptedException e)
			{
				return;
			}
			try
			{
				Alert alert = (Alert) job[2];
				for (Object profile : (Vector) job[0])
				{
					String profileId = String.valueOf(profile);
					NotificationHandler.getInstance().notify(NotificationFilter.getInstance().getFilterAction(profileId), profileId, alert);
				}
			}
			catch (Exception e)
			{
				OpManagerLogger.printErr(1, "NotificationThread :: notification failed", e);//No I18N
			}
			finally
			{
				synchronized (NotificationThread.class)
				{
					countAtExit++;
				}
			}
		}
	}
}
