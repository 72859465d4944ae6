package com.adventnet.nms.topodb;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Where the applications register for the topology changes.
 */
public interface TopoNotificationRegistryIfc extends Remote
{
	public boolean registerNotificationFilter(TopoNotificationFilter filter) throws RemoteException;

	public boolean unregisterNotificationFilter(TopoNotificationFilter filter) throws RemoteException;
}
