package com.adventnet.nms.alertdb;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The alerts by entity: read them, lock one to change it, clear or delete them. Every change is
 * told to the alert listeners.
 */
public interface AlertAPI extends Remote
{
	/** A copy of the alert of the entity, or null. */
	public Alert getAlert(String entity) throws RemoteException;

	/** Locks the alert of the entity when nobody else holds it and returns a copy; null otherwise. */
	public Alert checkOutIfAvailable(String entity) throws RemoteException;

	public void unlock(Alert alert) throws RemoteException;

	/** Sets the alert to clear at modTime; the lock goes when unlock is true. */
	public boolean clearAlert(Alert alert, boolean unlock, long modTime) throws RemoteException;

	public boolean deleteAlert(String entity) throws RemoteException;

	/** Deletes the alert; the listeners are told when notify is true. */
	public boolean deleteAlert(Alert alert, boolean notify) throws RemoteException;

	public void addAlertListener(AlertListener listener) throws RemoteException;
}
