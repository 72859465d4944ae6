package com.me.opmanager.extranet.remote.communication.fw;

import java.util.Properties;

/**
 * Receives the envelopes that arrive for the modules it is registered for and answers with
 * properties for the sender.
 */
public interface ModuleListener {
	Properties setRequest(DataObject dataObject);

	/** The module the listener stands for. */
	int getModuleID();

	/** Drops what the listener holds; called when the server stops. */
	void shutDown();
}
