package com.adventnet.nms.store;

import java.util.Observable;

/**
 * Tells its observers of each object it is given (a trap received, a change stored).
 */
public class Notifier extends Observable
{
	public void notify(Object obj)
	{
		setChanged();
		notifyObservers(obj);
	}
}
