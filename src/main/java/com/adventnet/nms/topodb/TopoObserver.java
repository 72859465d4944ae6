package com.adventnet.nms.topodb;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Told of every change of the topology database: "Added", "Deleted", "Manage", "Status Update",
 * "Property Update" and the like, with the object concerned.
 */
public interface TopoObserver extends Remote
{
	public void update(String type, ManagedObject obj) throws RemoteException;

	public void update(String type, String name) throws RemoteException;
}
