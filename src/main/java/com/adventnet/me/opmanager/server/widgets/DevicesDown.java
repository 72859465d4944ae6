package com.adventnet.me.opmanager.server.widgets;

import com.adventnet.me.opmanager.server.report.ReportUtil;

/**
 * The devices that are down, with the time each went down.
 */
public class DevicesDown
{
	/** The time a device went down (milliseconds), in the server's date format. */
	public String getDowntimeInDateFormat(long downTime)
	{
		return ReportUtil.getInstance().formatDefaultTime(downTime);
	}
}
