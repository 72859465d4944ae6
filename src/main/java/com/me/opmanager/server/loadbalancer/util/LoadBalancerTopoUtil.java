package com.me.opmanager.server.loadbalancer.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The worker threads of load balancer discovery, rediscovery and polling (system property
 * lb.threads, default 4), so that a slow device does not hold up the caller.
 */
public class LoadBalancerTopoUtil {
	private static final LoadBalancerTopoUtil INSTANCE = new LoadBalancerTopoUtil();
	private final ExecutorService executor;

	private LoadBalancerTopoUtil() {
		final AtomicInteger count = new AtomicInteger();
		executor = Executors.newFixedThreadPool(Integer.getInteger("lb.threads", 4), r -> {
			Thread t = new Thread(r, "LoadBalancer-" + count.incrementAndGet());
			t.setDaemon(true);
			return t;
		});
	}

	public static LoadBalancerTopoUtil getInstance() {
		return INSTANCE;
	}

	public void executeThread(Runnable task) {
		executor.execute(task);
	}
}
