/*
 * Declares callbacks reporting discovery outcomes per host, keyed by Long resource or host IDs.
 */
package com.adventnet.nms.discovery;

import com.adventnet.persistence.DataObject;

public interface DiscoveryCompletionListener {

	public void discoverHostCompleted(Long resourceID, DataObject hostSummary);
	public void discoveryCompleted(Long hostID);
	/**
	 * Carries a text reason instead of a DataObject summary.
	 */
	public void hostDown(Long resourceID, String reason);
	public void hostAdded(Long resourceID, DataObject hostSummary);
	
}
