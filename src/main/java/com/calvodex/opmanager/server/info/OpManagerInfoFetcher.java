package com.calvodex.opmanager.server.info;

import com.calvodex.server.pns.PNSProvider;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpSession;
import javax.websocket.Session;

/**
 * Instant alerts (banners) of the web client. An alert's "data" text is pushed at once to the
 * open browser sockets, only to administrators' ("role" of the HTTP session holds
 * "Administrator") when "showAdminOnly" is true. Unless it is a "oneTimeNotification" the alert
 * is kept, and pushed again to the sockets that open later, until it is removed.
 */
public class OpManagerInfoFetcher {
	private static final OpManagerInfoFetcher INSTANCE = new OpManagerInfoFetcher();
	private final Map<String, Map> activeAlerts = new ConcurrentHashMap<String, Map>();

	public static OpManagerInfoFetcher getInstance() {
		return INSTANCE;
	}

	public void addInstantAlert(String key, Map notifProps) {
		if (!Boolean.TRUE.equals(notifProps.get("oneTimeNotification"))) {
			activeAlerts.put(key, notifProps);
		}
		push(notifProps);
	}

	public void removeInstantAlert(String key) {
		activeAlerts.remove(key);
	}

	/** Pushes the kept alerts to one socket, e.g. when it has just opened. */
	public void pushActiveAlerts(Session session) {
		for (Map alert : activeAlerts.values()) {
			if (mayReceive(session, alert)) {
				PNSProvider.sendToSession(session, String.valueOf(alert.get("data")));
			}
		}
	}

	private void push(Map alert) {
		Object data = alert.get("data");
		if (data == null) {
			return;
		}
		for (Session session : PNSProvider.getAllSessions().values()) {
			if (mayReceive(session, alert)) {
				PNSProvider.sendToSession(session, data.toString());
			}
		}
	}

	private static boolean mayReceive(Session session, Map alert) {
		if (!Boolean.TRUE.equals(alert.get("showAdminOnly"))) {
			return true;
		}
		Object httpSession = session.getUserProperties().get("httpSession");
		if (!(httpSession instanceof HttpSession)) {
			return false;
		}
		Object role = ((HttpSession) httpSession).getAttribute("role");
		return role instanceof List && ((List) role).contains("Administrator");
	}
}
