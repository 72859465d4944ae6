// Stand-in for the module framework's service registry (com.adventnet.mfw.service.ServiceUtil): the
// services the start created, by the name conf/startup.conf gives them.
package com.adventnet.mfw.service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ServiceUtil {
	private static final Map<String, Service> SERVICES = new ConcurrentHashMap<>();

	private ServiceUtil() {
	}

	public static Service lookup(String name) throws Exception {
		Service s = SERVICES.get(name);
		if (s == null) {
			throw new Exception("No service named " + name + " has been started");
		}
		return s;
	}

	public static void register(String name, Service service) {
		SERVICES.put(name, service);
	}

	public static void unregister(String name) {
		SERVICES.remove(name);
	}
}
