package com.adventnet.me.opmanager.server.devicetype;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The device template auto sync: when the sync settings enable it, every sync interval the
 * device package files registered since (DevicePackagePopulator rows not yet populated) are
 * populated. Started once.
 */
public class SyncDeviceTemplateTask extends TimerTask
{
	private static SyncDeviceTemplateTask task = new SyncDeviceTemplateTask();

	private boolean started;

	public static SyncDeviceTemplateTask getInstance()
	{
		return task;
	}

	public synchronized void startAutoSyncprocess()
	{
		SyncDeviceTemplateUtil settings = SyncDeviceTemplateUtil.getInstance();
		if(started || !settings.autoSyncEnabled)
		{
			return;
		}
		started = true;
		long interval = settings.syncIntervalHours * 3600L * 1000L;
		new Timer("DeviceTemplateSync", true).schedule(this, interval, interval);    //No I18N
	}

	public void run()
	{
		new DevicePackagePopulator().populate();
	}
}
