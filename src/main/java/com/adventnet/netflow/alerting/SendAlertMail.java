package com.adventnet.netflow.alerting;

import com.adventnet.nba.meta.NbaAlertProfile;
import com.adventnet.netflow.nba.data.NBAMailConfig;
import com.adventnet.nms.eventdb.SendEmail;
import com.adventnet.nms.util.NmsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Sends the mails of the behaviour-analysis alert profiles. The engine offers each event's
 * batch of NBAMailConfig (one per profile that wants mail) to the queue and calls startThread;
 * one sender thread drains the queue through the server's mail settings and ends when it is
 * empty.
 */
public class SendAlertMail implements Runnable
{
	private static final Logger LOGGER = Logger.getLogger("com.adventnet.netflow");
	private static final SendAlertMail INSTANCE = new SendAlertMail();

	private final ConcurrentLinkedQueue<ArrayList> nbamailmap = new ConcurrentLinkedQueue<ArrayList>();
	private Thread sender = null;

	public static SendAlertMail getInstance()
	{
		return INSTANCE;
	}

	public ConcurrentLinkedQueue<ArrayList> getNbamailmap()
	{
		return nbamailmap;
	}

	/** Starts the sender thread unless one is already draining the queue. */
	public synchronized void startThread()
	{
		if (sender != null && sender.isAlive())
		{
			return;
		}
		sender = new Thread(this, "NBAAlertMailSender");
		sender.setDaemon(true);
		sender.start();
	}

	public void run()
	{
		ArrayList batch = null;
		while (true)
		{
			while ((batch = nbamailmap.poll()) != null)
			{
				for (int i = 0; i < batch.size(); i++)
				{
					sendMail((NBAMailConfig) batch.get(i));
				}
			}
			synchronized (this)
			{
				if (nbamailmap.isEmpty())
				{
					sender = null;
					return;
				}
			}
		}
	}

	private void sendMail(NBAMailConfig conf)
	{
		NbaAlertProfile prof = conf.getProfile();
		String to = prof.getEmailAddress();
		if (to == null || to.trim().length() == 0)
		{
			return;
		}
		if (!NmsUtil.hasPrimaryMailServerSettings())
		{
			LOGGER.log(Level.INFO, "no mail server configured: alert mail of profile {0} not sent", prof.getName());
			return;
		}
		HashMap det = conf.getEventDetails();
		String subject = "Security alert " + prof.getName() + ": " + det.get("Event_Summary_Message");
		StringBuffer msg = new StringBuffer();
		msg.append("Alert profile: ").append(prof.getName()).append("\r\n");
		msg.append("Time: ").append(det.get("Security_Snapshot_Time")).append("\r\n");
		msg.append("Severity: ").append(det.get("Severity")).append("\r\n\r\n");
		msg.append(det.get("Event_Details"));
		try
		{
			new SendEmail().sendMail(msg.toString(), null, null, null, subject, to.split("[,;]"), null, null);
		}
		catch (Exception e)
		{
			LOGGER.log(Level.WARNING, "alert mail of profile " + prof.getName() + " not sent", e);
		}
	}
}
