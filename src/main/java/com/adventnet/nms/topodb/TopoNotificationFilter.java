package com.adventnet.nms.topodb;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * An application told of the topology changes by the notification registry.
 */
public interface TopoNotificationFilter extends Remote
{
	public String getApplicationName() throws RemoteException;

	public void update(String type, ManagedObject obj) throws RemoteException;
}
