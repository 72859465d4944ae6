package com.calvodex.server.websocket;

import java.util.logging.Logger;

/**
 * The notification server of the web client: the push-notification websocket endpoint
 * (com.calvodex.server.pns.PNSProvider, path /pns) on the server's HTTPS port. The start calls
 * initializeNotificationServer every 30 minutes; it sets the server up when it is not yet up.
 */
public class NSInitializer {
	private static final Logger OUT = Logger.getLogger(NSInitializer.class.getName());
	private static final NSInitializer INSTANCE = new NSInitializer();
	private volatile String endpoint;

	public static NSInitializer getInstance() {
		return INSTANCE;
	}

	public synchronized void initializeNotificationServer() {
		if (endpoint != null) {
			return;
		}
		endpoint = "wss://" + System.getProperty("webserver.address", "127.0.0.1") + ":" + System.getProperty("webserver.port", "18080") + "/pns";
		OUT.info("Notification server endpoint " + endpoint);
	}
}
