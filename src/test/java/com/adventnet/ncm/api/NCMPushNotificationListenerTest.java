/*
 * Checks that a GRID push notification for a table is sent only to the socket sessions whose HTTP
 * session lists that table among its open grids. open() builds proxy objects for the HTTP session,
 * the remote endpoint, the socket session and the endpoint config. It registers the session
 * through the provider's onOpen and records what the session is sent. The test opens one session
 * showing NCMResource and one showing NCMSchedule, then pushes a DELETE for ncmresource. It
 * expects one message tagged devicesGrid on the first session and none on the second. tearDown
 * closes each session and stops the pusher thread.
 */
package com.adventnet.ncm.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calvodex.server.pns.PNSProvider;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpSession;
import javax.websocket.EndpointConfig;
import javax.websocket.RemoteEndpoint;
import javax.websocket.Session;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

/**
 * A grid notification for a table reaches, through the push socket, only the browser session whose
 * open grids show that table, tagged with the id of that grid.
 */
public class NCMPushNotificationListenerTest {

	/**
	 * Holds the sessions registered with the provider, so that tearDown can close them again.
	 */
	private final List<Session> opened = new ArrayList<>();

	private Session open(String id, String table, String grid, List<String> sent) {
		Map<String, Object> attributes = new HashMap<>();
		// The grid attribute is a JSON array with one entry, naming the tables shown and the grid
		// id that pushed messages carry.
		attributes.put("NCM_GRID_PUSH_NOTIF_OBJECT", new JSONArray().put(new JSONObject().put("tables", new JSONArray().put(table)).put("gridTableId", grid)));
		HttpSession http = (HttpSession) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {HttpSession.class},
				(p, m, a) -> "getAttribute".equals(m.getName()) ? attributes.get(a[0]) : null);
		RemoteEndpoint.Basic remote = (RemoteEndpoint.Basic) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {RemoteEndpoint.Basic.class},
				(p, m, a) -> {
					// Adds under a lock on sent, because the pusher thread writes to the list
					// while the test thread reads it.
					if ("sendText".equals(m.getName())) {
						synchronized (sent) {
							sent.add((String) a[0]);
						}
					}
					return null;
				});
		Map<String, Object> user = new HashMap<>();
		user.put("httpSession", http);
		Session session = (Session) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {Session.class}, (p, m, a) -> {
			switch (m.getName()) {
			case "getId":
				return id;
			case "isOpen":
				return true;
			case "getBasicRemote":
				return remote;
			case "getUserProperties":
				return user;
			// hashCode and equals are answered here, with identity equality, so that the session
			// can serve as a key in hash-based collections. Without this, the default null return
			// would fail when it is unboxed.
			case "hashCode":
				return id.hashCode();
			case "equals":
				return p == a[0];
			default:
				return null;
			}
		});
		// Returns a copy of user that holds the same httpSession.
		EndpointConfig config = (EndpointConfig) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {EndpointConfig.class},
				(p, m, a) -> "getUserProperties".equals(m.getName()) ? new HashMap<String, Object>(user) : null);
		new PNSProvider().onOpen(session, config);
		opened.add(session);
		return session;
	}

	@After
	@SuppressWarnings("deprecation")
	public void tearDown() throws Exception {
		for (Session s : opened) {
			// onClose is called for every session opened, with no close reason.
			new PNSProvider().onClose(s, null);
		}
		// the pusher waits on its queue for good: end it so that no thread outlives the test
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			for (StackTraceElement e : t.getStackTrace()) {
				// Threads are found by the pusher class name in their current stack. The inner
				// loop stops after the first match in each thread.
				if (e.getClassName().contains("NCMPushNotificationListener$NotoficationPusher")) {
					t.stop();
					t.join(5000);
					break;
				}
			}
		}
	}

	@Test
	public void gridNotificationReachesTheSessionShowingTheTable() throws Exception {
		List<String> devices = new ArrayList<>();
		List<String> schedules = new ArrayList<>();
		open("push-test-1", "NCMResource", "devicesGrid", devices);
		open("push-test-2", "NCMSchedule", "schedulesGrid", schedules);
		Map<String, Object> data = new HashMap<>();
		data.put("action", "DELETE");
		Map<String, Object> props = new HashMap<>();
		props.put("table", "ncmresource");
		props.put("jsonString", data);

		NCMPushNotificationListener.getInstance().pushNotification(new NCMPushNotification("GRID", props));

		// Polls for up to 50 × 100 ms = 5 s until the first message arrives, then waits 200 ms
		// more so that an extra message would show in the size check.
		for (int i = 0; i < 50 && devices.isEmpty(); i++) {
			Thread.sleep(100);
		}
		Thread.sleep(200);
		synchronized (devices) {
			assertEquals(1, devices.size());
			// Each sent text is JSON whose pushNCMGridInstantlyJS object carries the grid id and
			// the action taken from jsonString.
			JSONObject pushed = new JSONObject(devices.get(0)).getJSONObject("pushNCMGridInstantlyJS");
			assertEquals("devicesGrid", pushed.getString("gridId"));
			assertEquals("DELETE", pushed.getString("action"));
		}
		assertTrue(schedules.isEmpty());
	}
}
