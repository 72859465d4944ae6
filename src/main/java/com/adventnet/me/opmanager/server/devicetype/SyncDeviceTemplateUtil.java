package com.adventnet.me.opmanager.server.devicetype;

import com.adventnet.nms.util.NmsUtil;

/**
 * The device template sync settings, from the server parameters: DEVICE_TEMPLATE_AUTOSYNC
 * (true/false, off when not set) and DEVICE_TEMPLATE_SYNC_INTERVAL (hours between two syncs, 24
 * when not set).
 */
public class SyncDeviceTemplateUtil
{
	private static SyncDeviceTemplateUtil util = new SyncDeviceTemplateUtil();

	boolean autoSyncEnabled;
	int syncIntervalHours = 24;

	public static SyncDeviceTemplateUtil getInstance()
	{
		return util;
	}

	public void init()
	{
		String enabled = NmsUtil.getParameter("DEVICE_TEMPLATE_AUTOSYNC");    //No I18N
		autoSyncEnabled = enabled != null && Boolean.parseBoolean(enabled.trim());
		String interval = NmsUtil.getParameter("DEVICE_TEMPLATE_SYNC_INTERVAL");    //No I18N
		try
		{
			syncIntervalHours = interval == null || interval.trim().isEmpty() ? 24 : Integer.parseInt(interval.trim());
		}
		catch (NumberFormatException e)
		{
			syncIntervalHours = 24;
		}
	}
}
