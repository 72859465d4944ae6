package com.adventnet.nms.netwatch;

import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;

/**
 * A status test of its own for the objects whose tester is "usertest": returns the status
 * (severity) found for the object.
 */
public interface UserTester
{
	public int test(ManagedObject obj, TopoAPI api);
}
