package com.adventnet.nms.alertdb;

/**
 * How the fault module hands the status its alerts give an object to the topology.
 */
public interface FaultToTopoIfc
{
	/** Sets the status of the managed object; false when it could not be set. */
	public boolean updateStatus(String name, int status);
}
