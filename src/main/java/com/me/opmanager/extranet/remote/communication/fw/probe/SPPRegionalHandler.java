package com.me.opmanager.extranet.remote.communication.fw.probe;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The probe's sessions with its central servers, one per host and port. */
public class SPPRegionalHandler {
	private static final SPPRegionalHandler INSTANCE = new SPPRegionalHandler();
	private final Map<String, SPPRegionalSession> sessions = new ConcurrentHashMap<String, SPPRegionalSession>();

	public static SPPRegionalHandler getInstance() {
		return INSTANCE;
	}

	/** The session with that central server, opened on first use. */
	public SPPRegionalSession getSession(String host, String port) {
		return sessions.computeIfAbsent(host + ":" + port, k -> new SPPRegionalSession(host, port));
	}
}
