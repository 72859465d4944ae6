package com.adventnet.me.opmanager.server.util;

import com.adventnet.nms.util.NmsUtil;

/**
 * Failure thresholds of the polls whose instances are judged one by one (a path's hops, a
 * router's BGP peers): how many consecutive violations of one instance raise its alarm. The key
 * is the poll id followed by the instance ("17LAT"). The instances take the server parameter
 * POLL_INSTANCE_FAILURE_THRESHOLD, else 1 (the alarm on the first violation, as for a PolledData).
 */
public class ThresholdSupport
{
	private static ThresholdSupport instance = new ThresholdSupport();

	private ThresholdSupport()
	{
	}

	public static ThresholdSupport getInstance()
	{
		return instance;
	}

	public int getFailureThreshold(String key)
	{
		int def = 1;
		String param = NmsUtil.getParameter("POLL_INSTANCE_FAILURE_THRESHOLD");//No I18N
		if (param != null)
		{
			try
			{
				def = Math.max(1, Integer.parseInt(param.trim()));
			}
			catch (NumberFormatException e)
			{
				def = 1;
			}
		}
		return def;
	}
}
