package com.adventnet.nms.topodb;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * A client following the tree under a container object: it gets the tree, then each change
 * with the path (node names from the top) of the object changed.
 */
public interface TopoSubscriber extends Remote
{
	public void initialize(NmsTreeNode root) throws RemoteException;

	public void update(String type, ManagedObject obj, String[] treePath) throws RemoteException;
}
