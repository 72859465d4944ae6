package com.adventnet.workengine.service;

import com.adventnet.mfw.service.Service;
import com.adventnet.persistence.DataObject;
import com.adventnet.workengine.WorkEngine;
import com.adventnet.workengine.WorkEngineException;

import java.util.HashMap;
import java.util.Map;

/**
 * The service that hands out one WorkEngine per engine name (e.g. "discovery"); the start registers it
 * as "WorkEngineService", where DiscoveryUtil looks it up.
 */
public class WorkEngineService implements Service {
	private final Map<String, WorkEngine> engines = new HashMap<String, WorkEngine>();

	public synchronized WorkEngine getWorkEngine(String name) throws WorkEngineException {
		WorkEngine engine = engines.get(name);
		if (engine == null) {
			engine = new WorkEngine(name);
			engines.put(name, engine);
		}
		return engine;
	}

	public void create(DataObject configuration) {
	}

	public void start() {
	}

	public synchronized void stop() {
		engines.clear();
	}

	public void destroy() {
	}
}
