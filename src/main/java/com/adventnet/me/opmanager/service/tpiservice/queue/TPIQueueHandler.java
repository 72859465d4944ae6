package com.adventnet.me.opmanager.service.tpiservice.queue;

import com.adventnet.me.opmanager.service.tpiservice.constants.Integration;
import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConfHandler;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * One request queue per integration: the requests (tickets, template triggers) raised for an
 * integration are sent one after the other, in the order they were raised, off the caller's thread.
 * A queue holds at most QUEUE_LIMIT requests not yet sent; one more is refused with an
 * IllegalStateException "Queue full" (the ticket action reports it as the queue limit).
 */
public class TPIQueueHandler {

	private static final Logger TPILOGOUT = Logger.getLogger(TPIConfHandler.OUT_LOGGER);
	static final int QUEUE_LIMIT = 10000;
	private static TPIQueueHandler instance = null;
	private final Map<Integration, ExecutorService> queues = new EnumMap<>(Integration.class);

	public static synchronized TPIQueueHandler getInstance() {
		if (instance == null) {
			instance = new TPIQueueHandler();
		}
		return instance;
	}

	/** Starts the integration's queue unless it runs already. */
	public synchronized void initializeQueue(Integration integration) {
		if (!queues.containsKey(integration)) {
			queues.put(integration, new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new ArrayBlockingQueue<Runnable>(QUEUE_LIMIT), r -> {
				Thread t = new Thread(r, "TPIQueue-" + integration); //No I18N
				t.setDaemon(true);
				return t;
			}, (task, queue) -> {
				throw new IllegalStateException("Queue full"); //No I18N
			}));
			TPILOGOUT.log(Level.INFO, "TPIQueueHandler :: queue of {0} started", integration);
		}
	}

	/** Queues the request on its integration's queue, started on first use. */
	public synchronized void addTaskInQueue(TPIRequestQueueTask task) {
		initializeQueue(task.getIntegration());
		queues.get(task.getIntegration()).execute(task);
	}

	/** Stops the integration's queue; requests not yet sent are dropped. */
	public synchronized void flushQueue(Integration integration) {
		ExecutorService queue = queues.remove(integration);
		if (queue != null) {
			int dropped = queue.shutdownNow().size();
			TPILOGOUT.log(Level.INFO, "TPIQueueHandler :: queue of {0} stopped, {1} requests dropped", new Object[]{integration, dropped});
		}
	}
}
