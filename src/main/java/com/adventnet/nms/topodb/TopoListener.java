package com.adventnet.nms.topodb;

/**
 * Told of each change of the topology database, with the object before and after it.
 */
public interface TopoListener
{
	public void update(TopoNotificationEvent event);
}
