package com.adventnet.me.opmanager.service.tpiservice.handler;

/**
 * A handler that tells the integrations that its data changed (for example new relationships
 * to sync).
 */
public interface TPINotifier {

	public void notifyIntegration();
}
