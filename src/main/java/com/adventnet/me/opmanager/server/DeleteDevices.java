package com.adventnet.me.opmanager.server;

import java.util.ArrayList;
import java.util.List;

import com.adventnet.me.opmanager.server.util.OpManagerBulkDeletionHandler;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;

/**
 * Deletes devices with their sub-elements (interfaces and the like) from the topology and the
 * device cache, then tells the bulk-deletion listeners of the devices that were deleted.
 */
public class DeleteDevices
{
	/** Deletes the devices of the names; names of no device are skipped. The names deleted. */
	public String[] delete(String[] deviceNames) throws Exception
	{
		List<String> deleted = new ArrayList<String>();
		if (deviceNames == null || deviceNames.length == 0)
		{
			return new String[0];
		}
		TopoAPI topoAPI = (TopoAPI) NmsUtil.getAPI("TopoAPI");//No I18N
		for (String name : deviceNames)
		{
			try
			{
				ManagedObject mo = topoAPI.getByName(name);
				if (mo == null)
				{
					continue;
				}
				if (topoAPI.deleteObjectAndSubElements(name))
				{
					deleted.add(name);
					com.me.opmanager.server.cache.DeviceCacheHandler.getInstance().removeDevice(name);
				}
			}
			catch (Exception e)
			{
				OpManagerLogger.printErr(1, "DeleteDevices :: cannot delete " + name, e);//No I18N
			}
		}
		String[] names = deleted.toArray(new String[0]);
		if (names.length > 0)
		{
			OpManagerBulkDeletionHandler.getInstance().notifyDeletion(names);
		}
		return names;
	}
}
