package com.adventnet.me.opmanager.server.category;

import com.adventnet.nms.topodb.FoundFilter;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;

/**
 * The discovery filter of the shipped categories (conf/DiscoveryFilters.properties): a device found is added as the
 * discovery made it. The discovery runs its rules and sets the device's vendor before it hands the device to the
 * filter of its category (CategoryHandler.getDiscFilter).
 */
public class CategoryDiscoveryFilter implements FoundFilter
{
	public ManagedObject filterObject(ManagedObject obj, TopoAPI api)
	{
		return obj;
	}
}
