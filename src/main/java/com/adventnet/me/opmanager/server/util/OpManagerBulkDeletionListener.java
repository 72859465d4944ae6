package com.adventnet.me.opmanager.server.util;

/**
 * Told when devices are deleted together (see OpManagerBulkDeletionHandler).
 */
public interface OpManagerBulkDeletionListener
{
	/** The devices of these names were deleted; true when the listener handled them. */
	public boolean deleteNodes(String[] deviceNames);
}
