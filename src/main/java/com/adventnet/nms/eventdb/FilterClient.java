package com.adventnet.nms.eventdb;

import com.adventnet.nms.alertdb.Alert;

/**
 * A filter the events pass through before they raise alerts, and the alerts before they are
 * stored: it returns the event or alert to go on with (changed or not), or null to drop it.
 */
public interface FilterClient
{
	public void init();

	public Event filter(Event event);

	public Alert filter(Alert alert);
}
