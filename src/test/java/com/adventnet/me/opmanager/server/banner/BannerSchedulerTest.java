/*
 * Opens two proxied push sessions through PNSProvider.onOpen, one per user, and seeds three banner
 * rows. It then finds the BannerScheduler entry among the startup task lines and runs it by
 * reflection, the way the start does. Each session's remote endpoint records the text sent to it.
 * cleanUp closes every opened session through onClose and deletes the banner rows.
 */
package com.adventnet.me.opmanager.server.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testsupport.TestDb.sql;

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

import org.junit.After;
import org.junit.Test;

/**
 * The start's task line pushes to each open push session of a user gets the user's current banners (those for everybody and those
 * for the user); a user with none gets no message, and an ended banner is not shown.
 */
public class BannerSchedulerTest {

	/**
	 * Collects each session opened by open so that cleanUp can close it.
	 */
	private final List<Session> opened = new ArrayList<Session>();

	@After
	public void cleanUp() throws Exception {
		for (Session s : opened) {
			new PNSProvider().onClose(s, null);
		}
		sql("DELETE FROM BannerDetails WHERE BANNERID IN (99007501, 99007502, 99007503)");
	}

	@Test
	public void bannersArePushedToTheirUsersSessions() throws Exception {
		cleanUp();
		// Times are relative to now in milliseconds. Banner 99007501 began a minute ago and ends
		// in an hour, 99007502 ended an hour ago, and 99007503, for user 99009, has no end time.
		long now = System.currentTimeMillis();
		sql("INSERT INTO BannerDetails VALUES (99007501, '99007', 'Maintenance', 'tonight at ten', " + (now - 60000) + ", " + (now + 3600000) + ")",
				"INSERT INTO BannerDetails VALUES (99007502, '99007', 'Old news', 'over', " + (now - 7200000) + ", " + (now - 3600000) + ")",
				"INSERT INTO BannerDetails VALUES (99007503, '99009', 'Other user', 'not yours', " + (now - 60000) + ", NULL)");
		List<String> toFirst = new ArrayList<String>();
		List<String> toSecond = new ArrayList<String>();
		open("bannerTest-1", "99007", toFirst);
		open("bannerTest-2", "99008", toSecond);
		// Anything sent while the sessions were opening is discarded, so only the scheduler's
		// output is counted.
		toFirst.clear();
		toSecond.clear();

		// as the start runs its task line: the named method of a new instance
		String[] line = null;
		// Keeps the last task line whose first field is BannerScheduler. If there is none, line
		// stays null and the reflective call below throws NullPointerException.
		for (String[] task : com.adventnet.mfw.StartupSettings.get("task")) {
			line = task[0].equals("BannerScheduler") ? task : line;
		}
		// Field 2 names the class, built through its no-argument constructor, and field 3 names
		// the no-argument method invoked on that instance.
		Class.forName(line[2]).getMethod(line[3]).invoke(Class.forName(line[2]).getDeclaredConstructor().newInstance());

		assertEquals(toFirst.toString(), 1, toFirst.size());
		assertTrue(toFirst.get(0), toFirst.get(0).contains("tonight at ten") && !toFirst.get(0).contains("over") && !toFirst.get(0).contains("not yours"));
		assertEquals(List.of(), toSecond);
	}

	private void open(String id, String userId, List<String> received) {
		// The HttpSession carries the user ID as its userId attribute, and getAttribute is the
		// only method it answers.
		Map<String, Object> attributes = Map.of("userId", userId);
		HttpSession http = (HttpSession) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { HttpSession.class },
				(p, m, a) -> "getAttribute".equals(m.getName()) ? attributes.get(a[0]) : null);
		RemoteEndpoint.Basic remote = (RemoteEndpoint.Basic) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { RemoteEndpoint.Basic.class },
				(p, m, a) -> {
					if ("sendText".equals(m.getName())) {
						received.add((String) a[0]);
					}
					return null;
				});
		Map<String, Object> sessionProps = new HashMap<String, Object>();
		Session session = (Session) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { Session.class }, (p, m, a) -> {
			switch (m.getName()) {
			case "getId":
				return id;
			case "getUserProperties":
				return sessionProps;
			case "isOpen":
				return true;
			case "getBasicRemote":
				return remote;
			// hashCode follows the session ID and equals is proxy identity; a plain null answer
			// would fail to unbox for these primitive returns.
			case "hashCode":
				return id.hashCode();
			case "equals":
				return p == a[0];
			default:
				return null;
			}
		});
		Map<String, Object> configProps = new HashMap<String, Object>();
		// The HTTP session is handed over in the endpoint configuration's user properties under
		// httpSession, not in the websocket session's own properties, which start empty.
		configProps.put("httpSession", http);
		EndpointConfig config = (EndpointConfig) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { EndpointConfig.class },
				(p, m, a) -> "getUserProperties".equals(m.getName()) ? configProps : null);
		new PNSProvider().onOpen(session, config);
		opened.add(session);
	}
}
