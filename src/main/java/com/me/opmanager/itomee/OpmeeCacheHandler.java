package com.me.opmanager.itomee;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Probe (regional server) names by probe id, filled from RegionalServerInfo (STARTID, NAME) when
 * the user caches load. Every instance reads and writes the same shared map.
 */
public class OpmeeCacheHandler {
	private static final Map<Long, String> PROBE_NAMES = new ConcurrentHashMap<Long, String>();

	public void put(long probeID, String probeName) {
		if (probeName != null) {
			PROBE_NAMES.put(probeID, probeName);
		}
	}

	/** The probe's name, null when unknown. */
	public String get(long probeID) {
		return PROBE_NAMES.get(probeID);
	}
}
