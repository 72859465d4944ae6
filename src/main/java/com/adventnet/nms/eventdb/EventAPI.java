/*
 * Declares one remote call for submitting an input event, which can fail remotely, in storage or
 * in fault handling.
 */
package com.adventnet.nms.eventdb;

import java.rmi.Remote;
import java.rmi.RemoteException;

import com.adventnet.nms.fault.FaultException;
import com.adventnet.nms.store.NmsStorageException;

/**
 * Where the modules hand in their events.
 */
public interface EventAPI extends Remote
{
	/**
	 * EventMgr converts the input event to an Event and queues it for its alert.
	 */
	public void addEvent(InputEvent event) throws RemoteException, NmsStorageException, FaultException;
}
