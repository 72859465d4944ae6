package com.adventnet.nms.topodb;

/**
 * A discovery filter: given an object just discovered, it returns the object to add (changed or
 * not), or null to leave it out.
 */
public interface FoundFilter
{
	public ManagedObject filterObject(ManagedObject obj, TopoAPI api);
}
