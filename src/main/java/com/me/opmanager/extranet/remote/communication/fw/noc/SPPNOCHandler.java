package com.me.opmanager.extranet.remote.communication.fw.noc;

import com.me.opmanager.extranet.remote.communication.fw.ModuleListener;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The central server's side of the link with its probes: the module listeners that take the
 * envelopes the probes send, one per module id.
 */
public class SPPNOCHandler {
	private static final SPPNOCHandler INSTANCE = new SPPNOCHandler();
	private final Map<Integer, ModuleListener> listeners = new ConcurrentHashMap<Integer, ModuleListener>();

	public static SPPNOCHandler getInstance() {
		return INSTANCE;
	}

	public void registerForNotification(int moduleID, ModuleListener listener) {
		listeners.put(moduleID, listener);
	}
}
