package com.adventnet.me.opmanager.server;

import java.util.Properties;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * The live alarms of the web client: every alarm change the alert observer sees is queued here
 * as its properties, newest last. The queue keeps the latest LIVE_ALERT_LIMIT changes; an older
 * one is dropped when a new one comes in.
 */
public class RealtimeAlertNofitication
{
	static final int LIVE_ALERT_LIMIT = 100;

	private static final RealtimeAlertNofitication INSTANCE = new RealtimeAlertNofitication();

	private final LinkedBlockingDeque<Properties> liveAlerts = new LinkedBlockingDeque<Properties>(LIVE_ALERT_LIMIT);

	private RealtimeAlertNofitication()
	{
	}

	public static RealtimeAlertNofitication getInstance()
	{
		return INSTANCE;
	}

	public void addLiveAlertToQueue(Properties alertProps)
	{
		if (alertProps == null)
		{
			return;
		}
		Properties copy = (Properties) alertProps.clone();
		while (!liveAlerts.offerLast(copy))
		{
			liveAlerts.pollFirst();
		}
	}
}
