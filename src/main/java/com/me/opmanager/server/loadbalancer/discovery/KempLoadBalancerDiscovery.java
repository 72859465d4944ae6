package com.me.opmanager.server.loadbalancer.discovery;

import com.adventnet.nms.topodb.ManagedObject;
import com.me.opmanager.server.loadbalancer.util.KempTopoUtil;
import com.me.opmanager.server.loadbalancer.util.LoadBalancerUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Discovers the virtual services and real servers of a load balancer one device at a time, in
 * the order the devices were found. A Kemp LoadMaster's first discovery is the walk of its
 * rediscovery with nothing cached yet, so every service and server found is added.
 */
public class KempLoadBalancerDiscovery {
	private static final KempLoadBalancerDiscovery INSTANCE = new KempLoadBalancerDiscovery();
	private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "LoadBalancerDiscovery");
		t.setDaemon(true);
		return t;
	});

	public static KempLoadBalancerDiscovery getInstance() {
		return INSTANCE;
	}

	/** Queues one device's discovery. */
	public void startDiscovery(Runnable discovery) {
		executor.execute(discovery);
	}

	public ManagedObject discoverKempLoadBalancer(ManagedObject managedObject) {
		startDiscovery(() -> KempTopoUtil.getInstance().rediscoverKempLB(managedObject));
		// in detailed monitoring from now on: later discoveries rediscover it and the poller takes it
		LoadBalancerUtil.getInstance().addKempLBCache(managedObject.getName(), managedObject.getMoID());
		return managedObject;
	}
}
