package com.adventnet.me.opmanager.server.util;

import java.util.Hashtable;
import java.util.Map;

import com.adventnet.me.opmanager.utils.OpManagerLogger;

/**
 * Saves the tunnel states of a device after a status poll, on VPNDBUtil's background thread:
 * only the tunnels whose polled state changed since the previous poll are written.
 */
public class VPNStatusSave implements Runnable
{
	private final String deviceName;
	private final Hashtable oldVPNdataMap;
	private final Hashtable currentVPNMap;
	private final String pollName;

	public VPNStatusSave(String deviceName, Hashtable oldVPNdataMap, Hashtable currentVPNMap, String pollName)
	{
		this.deviceName = deviceName;
		this.oldVPNdataMap = oldVPNdataMap == null ? new Hashtable() : oldVPNdataMap;
		this.currentVPNMap = currentVPNMap == null ? new Hashtable() : currentVPNMap;
		this.pollName = pollName;
	}

	public void run()
	{
		try
		{
			Map changed = VPNDBUtil.getInstance().getDifferentValues(deviceName, oldVPNdataMap, currentVPNMap);
			if (!changed.isEmpty())
			{
				VPNDBUtil.getInstance().updateVPNTunnelStatus(deviceName, changed, pollName);
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "VPNStatusSave :: cannot save the tunnel states of " + deviceName, e);//No I18N
		}
	}
}
