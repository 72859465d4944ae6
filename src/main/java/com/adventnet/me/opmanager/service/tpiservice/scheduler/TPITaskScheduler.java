package com.adventnet.me.opmanager.service.tpiservice.scheduler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Periodic tasks of the integrations, one per name: scheduling a name again replaces its task.
 */
public class TPITaskScheduler {

	private static TPITaskScheduler instance = null;
	private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(2, r -> {
		Thread t = new Thread(r, "TPITaskScheduler"); //No I18N
		t.setDaemon(true);
		return t;
	});
	private final Map<String, ScheduledFuture<?>> tasks = new ConcurrentHashMap<>();

	public static synchronized TPITaskScheduler getInstance() {
		if (instance == null) {
			instance = new TPITaskScheduler();
		}
		return instance;
	}

	/** Runs task after initialDelay ms and then every period ms. */
	public void scheduleTask(Runnable task, long initialDelay, long period, String name) {
		ScheduledFuture<?> old = tasks.put(name, executor.scheduleAtFixedRate(task, initialDelay, period, TimeUnit.MILLISECONDS));
		if (old != null) {
			old.cancel(false);
		}
	}
}
