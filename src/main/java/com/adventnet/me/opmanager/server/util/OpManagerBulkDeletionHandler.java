package com.adventnet.me.opmanager.server.util;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.adventnet.me.opmanager.utils.OpManagerLogger;

/**
 * Tells the registered listeners of the devices deleted together in one operation (as the
 * devices of a controller), once for the whole set instead of once per device.
 */
public class OpManagerBulkDeletionHandler
{
	private static final OpManagerBulkDeletionHandler INSTANCE = new OpManagerBulkDeletionHandler();

	private final List<OpManagerBulkDeletionListener> listeners = new CopyOnWriteArrayList<OpManagerBulkDeletionListener>();

	private OpManagerBulkDeletionHandler()
	{
	}

	public static OpManagerBulkDeletionHandler getInstance()
	{
		return INSTANCE;
	}

	public void registerForNotification(OpManagerBulkDeletionListener listener)
	{
		if (listener != null && !listeners.contains(listener))
		{
			listeners.add(listener);
		}
	}

	/** Tells every listener of the deleted devices; a failing listener does not stop the others. */
	public void notifyDeletion(String[] deviceNames)
	{
		for (OpManagerBulkDeletionListener l : listeners)
		{
			try
			{
				l.deleteNodes(deviceNames);
			}
			catch (Exception e)
			{
				OpManagerLogger.printErr(1, "OpManagerBulkDeletionHandler :: listener " + l.getClass().getName() + " failed", e);//No I18N
			}
		}
	}
}
