package com.adventnet.nms.topodb;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Properties;
import java.util.Vector;

/**
 * The topology database: the managed objects by name, their locks and the observers of their
 * changes. Objects are changed by checking them out (locking), changing and updating them.
 */
public interface TopoAPI extends Remote
{
	public boolean isInitialized() throws RemoteException;

	public boolean register(TopoObserver observer) throws RemoteException;

	/** Adds a listener told of each change with the object before and after it. */
	public void addTopoListener(TopoListener listener) throws RemoteException;

	/** Adds a listener told of the objects deleted. */
	public void addTopoActionListener(TopoActionListener listener) throws RemoteException;

	/** Adds an object that isn't in the database yet; false when one of the name is. */
	public boolean addObject(ManagedObject obj) throws RemoteException;

	/**
	 * Adds an object and returns its key, null when one of the name is there already; when lock
	 * is true the object stays checked out by the caller.
	 */
	public String addObject(ManagedObject obj, boolean notifyObservers, boolean lock) throws RemoteException;

	public boolean isManagedObjectPresent(String name) throws RemoteException;

	/** A copy of the object, or null. */
	public ManagedObject getByName(String name) throws RemoteException;

	/** Locks the object for the caller and returns a copy to change; waits for the default lock timeout. */
	public ManagedObject checkOut(String name) throws RemoteException;

	/** Locks the object, waiting up to timeout seconds for another holder to let it go; null when that fails. */
	public ManagedObject checkOut(String name, int timeout) throws RemoteException;

	/** Locks the object only when nobody else holds it; null otherwise. */
	public ManagedObject checkOutIfAvailable(String name) throws RemoteException;

	public void unlock(ManagedObject obj) throws RemoteException;

	public boolean updateObject(ManagedObject obj) throws RemoteException;

	/** Stores the changed object; statusUpdate says the change is one of status, unlock lets the lock go. */
	public boolean updateObject(ManagedObject obj, boolean statusUpdate, boolean unlock) throws RemoteException;

	/** Sets the status of an object; false when there is no such object or it is locked by another caller. */
	public boolean updateStatus(String name, int status) throws RemoteException;

	public boolean deleteObject(ManagedObject obj) throws RemoteException;

	public boolean deleteObject(ManagedObject obj, boolean deleteSubElements, boolean unlock) throws RemoteException;

	/** Deletes the object and every object whose parent key (or parent node) is its name. */
	public boolean deleteObjectAndSubElements(String name) throws RemoteException;

	/** Copies of the objects of a class name (or any class when null) whose properties match all of match. */
	public Vector getObjects(String classname, Properties match) throws RemoteException;

	/** Names of the objects whose properties match all of match. */
	public Vector getObjectNamesWithProps(Properties match) throws RemoteException;

	/** Names of the nodes (devices). */
	public Vector getNodes() throws RemoteException;

	/** The interface object "IF-" + address, or null. */
	public IpAddress getInterface(String ipAddress) throws RemoteException;

	/** The name of the node that has the address, or null. */
	public String getNodeNameByIP(String ipAddress) throws RemoteException;
}
