package com.adventnet.nms.poll;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Properties;
import java.util.Vector;

/**
 * The polls of the server by key (name TAB agent TAB oid): add, change, remove and find them.
 */
public interface PollAPI extends Remote
{
	/** Adds a poll (with a new id when it has none) and schedules it; false when its key is taken. */
	public boolean addPoll(PolledData pd) throws RemoteException;

	/** Stores the changed poll; it is scheduled again at once when reschedule is true. */
	public boolean modifyPoll(PolledData pd, boolean reschedule) throws RemoteException;

	/** Removes the poll; its collected data is kept unless deleteData is true. */
	public boolean removePoll(PolledData pd, boolean deleteData) throws RemoteException;

	/** A copy of the poll of the key, or null. */
	public PolledData getPolledData(String key) throws RemoteException;

	/** Copies of the polls whose properties match all of match (classname PolledData or MultiplePolledData, or any when null). */
	public Vector getObjects(String classname, Properties match) throws RemoteException;

	/** Keys of the polls of an agent. */
	public Vector getPollsForAgent(String agent) throws RemoteException;
}
