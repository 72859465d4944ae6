package com.adventnet.start;

import com.adventnet.mfw.message.MessageListener;
import com.adventnet.mfw.message.Messenger;
import com.adventnet.start.checks.StartupLogUtil;

/**
 * Follows the start of the server: subscribed before the start, it writes to the startup action
 * log when the server announces (startupNotification) that it has started, with the time the
 * start took. Once unsubscribed (a standby node that serves only the failover page, or a start
 * given up) it records why and ignores later announcements.
 */
public class ITOMStartupStatusNotifier implements MessageListener
{
	private static ITOMStartupStatusNotifier instance = new ITOMStartupStatusNotifier();

	private boolean subscribed = false;
	private boolean listening = false;
	private long subscribedAt;

	public static ITOMStartupStatusNotifier getInstance()
	{
		return instance;
	}

	public synchronized void subscribe()
	{
		subscribedAt = System.currentTimeMillis();
		listening = true;
		if (!subscribed)
		{
			try
			{
				Messenger.subscribe("startupNotification", this, true, null);//No I18N
				subscribed = true;
			}
			catch (Exception e)
			{
				StartupLogUtil.getInstance().writeStartupAction("Cannot follow the server start: " + e.getMessage(), true);//No I18N
			}
		}
	}

	/** Stops following the start; the reason, when given, goes to the startup action log. */
	public synchronized void unsubscribe(String reason)
	{
		listening = false;
		if (reason != null)
		{
			StartupLogUtil.getInstance().writeStartupAction(reason, true);
		}
	}

	public synchronized void onMessage(Object message)
	{
		if (listening)
		{
			listening = false;
			StartupLogUtil.getInstance().writeStartupAction("Server started in " + (System.currentTimeMillis() - subscribedAt) + " ms", true);//No I18N
		}
	}
}
