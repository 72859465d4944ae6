package com.calvodex.server.pns;

import com.calvodex.opmanager.server.info.OpManagerInfoFetcher;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpSession;
import javax.websocket.CloseReason;
import javax.websocket.EndpointConfig;
import javax.websocket.HandshakeResponse;
import javax.websocket.OnClose;
import javax.websocket.OnError;
import javax.websocket.OnOpen;
import javax.websocket.Session;
import javax.websocket.server.HandshakeRequest;
import javax.websocket.server.ServerEndpoint;
import javax.websocket.server.ServerEndpointConfig;

/**
 * The push-notification websocket of the web client: every open browser socket is kept by its
 * websocket session id, with the HTTP session of the logged-in user in the user property
 * "httpSession", so server code can push JSON notifications to one socket or to all. A socket
 * that opens gets the instant alerts still active.
 */
@ServerEndpoint(value = "/pns", configurator = PNSProvider.HttpSessionConfigurator.class)
public class PNSProvider {
	private static final Logger LOGGER = Logger.getLogger(PNSProvider.class.getName());
	private static final Map<String, Session> SESSIONS = new ConcurrentHashMap<String, Session>();

	/** Hands the HTTP session of the handshake to the websocket session. */
	public static class HttpSessionConfigurator extends ServerEndpointConfig.Configurator {
		@Override
		public void modifyHandshake(ServerEndpointConfig config, HandshakeRequest request, HandshakeResponse response) {
			Object httpSession = request.getHttpSession();
			if (httpSession != null) {
				config.getUserProperties().put("httpSession", httpSession);
			}
		}
	}

	@OnOpen
	public void onOpen(Session session, EndpointConfig config) {
		Object httpSession = config.getUserProperties().get("httpSession");
		if (httpSession instanceof HttpSession) {
			session.getUserProperties().put("httpSession", httpSession);
		}
		SESSIONS.put(session.getId(), session);
		OpManagerInfoFetcher.getInstance().pushActiveAlerts(session);
	}

	@OnClose
	public void onClose(Session session, CloseReason reason) {
		SESSIONS.remove(session.getId());
	}

	@OnError
	public void onError(Session session, Throwable error) {
		LOGGER.log(Level.FINE, "Push socket " + session.getId() + " failed", error);
		SESSIONS.remove(session.getId());
	}

	public static Map<String, Session> getAllSessions() {
		return Collections.unmodifiableMap(new LinkedHashMap<String, Session>(SESSIONS));
	}

	public static Session getSession(String sessionId) {
		return sessionId == null ? null : SESSIONS.get(sessionId);
	}

	/** Sends the text to one socket; false when it is closed or the send fails. */
	public static boolean sendToSession(Session session, String message) {
		if (session == null || !session.isOpen()) {
			if (session != null) {
				SESSIONS.remove(session.getId());
			}
			return false;
		}
		try {
			synchronized (session) {
				session.getBasicRemote().sendText(message);
			}
			return true;
		} catch (IOException | IllegalStateException ex) {
			LOGGER.log(Level.FINE, "Cannot push to socket " + session.getId(), ex);
			return false;
		}
	}

	public static void sendToAllConnectedSessions(String message) {
		for (Session session : SESSIONS.values()) {
			sendToSession(session, message);
		}
	}

	/** Sends the text of one module (trap viewer, export, grid refresh, ...) to the socket that asked for it. */
	public static boolean sendToSessionByModule(String message, String module, String sessionId) {
		Session session = getSession(sessionId);
		if (session == null) {
			LOGGER.log(Level.FINE, "No push socket {0} for module {1}", new Object[]{sessionId, module});
			return false;
		}
		return sendToSession(session, message);
	}
}
