package com.adventnet.me.opmanager.service.tpiservice.queue;

import com.adventnet.me.opmanager.service.tpiservice.constants.Integration;
import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConfHandler;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * One configuration-item queue per integration: the device adds, updates, deletes and
 * relationship changes to push to the integration's CMDB, pushed one after the other in order.
 */
public class TPICIQueueHandler {

	private static final Logger TPILOGOUT = Logger.getLogger(TPIConfHandler.OUT_LOGGER);
	private static TPICIQueueHandler instance = null;
	private final Map<Integration, ExecutorService> queues = new EnumMap<>(Integration.class);

	public static synchronized TPICIQueueHandler getInstance() {
		if (instance == null) {
			instance = new TPICIQueueHandler();
		}
		return instance;
	}

	/** Starts the integration's CI queue unless it runs already. */
	public synchronized void initializeCIQueue(Integration integration) {
		if (!queues.containsKey(integration)) {
			queues.put(integration, Executors.newSingleThreadExecutor(r -> {
				Thread t = new Thread(r, "TPICIQueue-" + integration); //No I18N
				t.setDaemon(true);
				return t;
			}));
			TPILOGOUT.log(Level.INFO, "TPICIQueueHandler :: CI queue of {0} started", integration);
		}
	}

	/** Queues the change on its integration's CI queue, started on first use. */
	public synchronized void addQueueTask(TPICIQueueTask task) {
		initializeCIQueue(task.getIntegration());
		queues.get(task.getIntegration()).execute(task);
	}
}
