package com.adventnet.me.opmanager.server.util;

import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.poll.PollAPI;
import com.adventnet.nms.util.NmsUtil;

/**
 * Checks made before operations on many devices at once.
 */
public class BulkOperationsUtil
{
	private static final BulkOperationsUtil INSTANCE = new BulkOperationsUtil();

	private BulkOperationsUtil()
	{
	}

	public static BulkOperationsUtil getInstance()
	{
		return INSTANCE;
	}

	/** Whether the device has no performance monitors (no polled data for it as agent but its status poll "stat"). */
	public boolean isNoPerfMon(String deviceName)
	{
		try
		{
			PollAPI pollAPI = (PollAPI) NmsUtil.getAPI("PollAPI");//No I18N
			if (pollAPI == null)
			{
				return true;
			}
			for (Object key : pollAPI.getPollsForAgent(deviceName))
			{
				if (!String.valueOf(key).startsWith("stat\t"))//No I18N
				{
					return false;
				}
			}
			return true;
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(2, "BulkOperationsUtil :: cannot read the monitors of " + deviceName, e);//No I18N
			return false;
		}
	}
}
