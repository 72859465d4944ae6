package com.adventnet.nms.extranet.utils.server;

import com.adventnet.nms.util.NmsUtil;

/**
 * Runs scripts on Windows hosts; a local host's scripts run without credentials.
 */
public class WindowsScriptExecuter
{
	/** Whether the machine named is this one. */
	public Boolean isResourceLocalHost(String machineName)
	{
		return Boolean.valueOf(NmsUtil.isResourceLocalHost(machineName));
	}
}
