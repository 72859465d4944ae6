package com.adventnet.me.opmanager.server.statuspoll;

import java.util.Map;

import com.adventnet.me.opmanager.server.util.DownDevices;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.me.opmanager.utils.DefaultLogger;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;

import java.util.logging.Level;

/**
 * Whether a device is polled on its own, given the device it depends on (its "dependent"): it
 * is unless that device is managed and down (state 2) or itself unreachable through its own
 * dependency (state 3); then the device is dependent unavailable (state 3) and not polled.
 */
public class DependencyCheck
{
	private static boolean blocks(Object managed, Object state)
	{
		boolean isManaged = managed == null || Boolean.parseBoolean(String.valueOf(managed));
		int st = state == null ? 1 : Integer.parseInt(String.valueOf(state));
		return isManaged && (st == 2 || st == 3);
	}

	private static boolean result(OpManagerObject device, boolean blocked)
	{
		if (blocked)
		{
			device.setState(3);
			DownDevices.getInstance().addDependentUnavailable(device.getName());
			DefaultLogger.AVAIL_DEBUG.printLog(Level.FINE, "DependencyCheck :: " + device.getName() + " depends on " + device.getDependent() + ", which is down");//No I18N
		}
		return !blocked;
	}

	/** With the status-poll view of the parent (name, status, state, managed) from the device cache. */
	public boolean checkDependency(OpManagerObject device, Map parentProps, TopoAPI tApi, OpManagerObject oldObj)
	{
		if (parentProps == null || parentProps.isEmpty())
		{
			return true;
		}
		return result(device, blocks(parentProps.get("managed"), parentProps.get("state")));
	}

	/** With the parent object (looked up by the device's dependent when null). */
	public boolean checkDependency(OpManagerObject device, OpManagerObject parent, TopoAPI tApi)
	{
		ManagedObject p = parent;
		if (p == null && device.getDependent() != null && tApi != null)
		{
			try
			{
				p = tApi.getByName(device.getDependent());
			}
			catch (Exception e)
			{
				p = null;
			}
		}
		if (p == null)
		{
			return true;
		}
		return result(device, blocks(p.getManaged(), p.getState()));
	}
}
