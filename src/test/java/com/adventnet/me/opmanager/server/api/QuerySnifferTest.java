/*
 * Registers two proxied websocket sessions in QuerySniffer's shared static CLIENTSMAP, each tied
 * to a different HTTP session ID through the httpSession user property. It then reports one API
 * call for session S1. Only the S1 client's recorder may receive text, and that text is parsed for
 * the showQueryDetails object. The After hook clears the static map so clients do not carry over
 * into later tests.
 */
package com.adventnet.me.opmanager.server.api;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.servlet.http.HttpSession;
import javax.websocket.RemoteEndpoint;
import javax.websocket.Session;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

/** An API call's timing and SQL are pushed as JSON to the websocket clients of the calling HTTP session only. */
public class QuerySnifferTest {

	@After
	public void cleanUp() {
		QuerySniffer.CLIENTSMAP.clear();
	}

	/** A websocket client of the given HTTP session that records what is sent to it. */
	private static Session client(String httpSessionId, List<String> received) {
		// The HTTP session proxy answers only getId, the value used to match a websocket client to
		// the calling session.
		HttpSession http = (HttpSession) Proxy.newProxyInstance(QuerySnifferTest.class.getClassLoader(), new Class[] {HttpSession.class},
				(p, m, a) -> "getId".equals(m.getName()) ? httpSessionId : null);
		RemoteEndpoint.Basic remote = (RemoteEndpoint.Basic) Proxy.newProxyInstance(QuerySnifferTest.class.getClassLoader(),
				new Class[] {RemoteEndpoint.Basic.class}, (p, m, a) -> {
					if ("sendText".equals(m.getName())) {
						received.add((String) a[0]);
					}
					return null;
				});
		// The HttpSession goes under the key httpSession in the websocket session's user
		// properties; getBasicRemote returns the recording endpoint.
		Map<String, Object> props = new HashMap<>();
		props.put("httpSession", http);
		return (Session) Proxy.newProxyInstance(QuerySnifferTest.class.getClassLoader(), new Class[] {Session.class},
				(p, m, a) -> "getUserProperties".equals(m.getName()) ? props : "getBasicRemote".equals(m.getName()) ? remote : null);
	}

	@Test
	public void pushesToTheCallersSessionOnly() throws Exception {
		List<String> mine = new ArrayList<>();
		List<String> other = new ArrayList<>();
		QuerySniffer.CLIENTSMAP.put("ws1", client("S1", mine));
		QuerySniffer.CLIENTSMAP.put("ws2", client("S2", other));

		// The timestamps 1500 and 1620 give the execution time 1620 - 1500 = 120 checked below.
		QuerySniffer.getInstance().addAPIDetails("S1", "/api/json/device/listDevices", "/apiclient/ember/index.jsp", "#/devices", 1500, 1620,
				"SELECT * FROM ManagedObject");

		assertEquals(1, mine.size());
		assertEquals(0, other.size());
		JSONObject sent = new JSONObject(mine.get(0)).getJSONObject("showQueryDetails");
		assertEquals("/api/json/device/listDevices|120|#/devices|SELECT * FROM ManagedObject",
				sent.get("APIURL") + "|" + sent.get("ExecutionTime") + "|" + sent.get("CurrentRoute") + "|" + sent.get("Query"));
	}
}
