/*
 * Drives NCMEmulatorService against a LocalTelnetDevice through a fake push socket built from JDK
 * proxies. Before each test, openPushSocket opens a proxy Session on PNSProvider whose user
 * properties hold a proxy HttpSession backed by the attributes map. Each test then starts a
 * terminal with the socket id "ws-term-test" and reads the terminal attribute the service put into
 * that map. It polls processUserInput through collect until the expected text shows up, and always
 * calls exitTerminal. Afterwards closePushSocket closes the socket and removes the user audit rows
 * written under the test's app user name.
 */
package com.adventnet.ncm.terminal;

import static org.junit.Assert.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ncm.devicemgmt.LocalTelnetDevice;
import com.calvodex.server.pns.PNSProvider;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpSession;
import javax.websocket.EndpointConfig;
import javax.websocket.Session;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The browser terminal: a terminal opened from a user's push socket logs in to the device over
 * telnet, the keys the user types reach the device and the device's output comes back to the
 * browser; closing the terminal ends it.
 */
public class NCMEmulatorServiceTest {

	/**
	 * Sends the keys once with the first call, then polls with empty key arrays every 100 ms, at
	 * most 100 times (about 10 s), appending each reply. It returns everything seen whether or not
	 * until appeared, so callers must assert on the result; if the prompt arrives on the third
	 * poll, the loop ends after about 300 ms.
	 */
	private static String collect(NCMEmulatorService service, String attr, String id, String keys, String until) throws Exception {
		StringBuilder seen = new StringBuilder(service.processUserInput(attr, id, new JSONArray(keys)));
		for (int i = 0; i < 100 && !seen.toString().contains(until); i++) {
			Thread.sleep(100);
			seen.append(service.processUserInput(attr, id, new JSONArray()));
		}
		return seen.toString();
	}

	/**
	 * Backing store of the proxy HttpSession; JUnit builds a fresh instance per test, so each test
	 * starts with an empty map.
	 */
	private final Map<String, Object> attributes = new HashMap<String, Object>();
	private final PNSProvider pns = new PNSProvider();
	private Session ws;

	@Before
	public void openPushSocket() {
		// Only getAttribute, setAttribute and removeAttribute reach the map; every other
		// HttpSession method returns null.
		HttpSession http = (HttpSession) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {HttpSession.class}, (p, m, a) -> {
			switch (m.getName()) {
			case "getAttribute":
				return attributes.get(a[0]);
			case "setAttribute":
				return attributes.put((String) a[0], a[1]);
			case "removeAttribute":
				return attributes.remove(a[0]);
			default:
				return null;
			}
		});
		Map<String, Object> props = new HashMap<String, Object>();
		props.put("httpSession", http);
		// getId returns the same id the tests pass to initTerminal, getUserProperties returns
		// props holding the HTTP session, and isOpen reports false.
		ws = (Session) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {Session.class},
				(p, m, a) -> "getId".equals(m.getName()) ? "ws-term-test" : "getUserProperties".equals(m.getName()) ? props : "isOpen".equals(m.getName()) ? false : null);
		EndpointConfig config = (EndpointConfig) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {EndpointConfig.class},
				(p, m, a) -> "getUserProperties".equals(m.getName()) ? props : null);
		// Runs in @Before, so the push socket is open before a test hands its id to the terminal
		// service.
		pns.onOpen(ws, config);
	}

	@After
	public void closePushSocket() throws Exception {
		pns.onClose(ws, null);
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			// Removes the audit rows recorded under term-test-user, the app user name both tests
			// log in with.
			st.execute("DELETE FROM NCM_UserAudit WHERE USERNAME = 'term-test-user'");
		}
	}

	@Test
	public void typedKeysReachTheDeviceAndItsOutputComesBack() throws Exception {
		try (LocalTelnetDevice device = new LocalTelnetDevice("term-r1")) {
			Credentials cred = new Credentials();
			cred.setProtocol("TELNET");
			cred.setHostName("127.0.0.1");
			cred.setPort(String.valueOf(device.port));
			cred.setLogin("admin");
			cred.setPassword("cisco");
			cred.setLoginPrompt("Username:");
			cred.setPasswordPrompt("Password:");
			cred.setAppUserName("term-test-user");
			NCMEmulatorService service = NCMEmulatorService.getInstance();
			// The returned id and the session attribute read next together address this terminal
			// in every later processUserInput and exitTerminal call.
			String id = service.initTerminal(cred, "ws-term-test", "127.0.0.1");
			String attr = (String) attributes.get(NCMEmulatorService.NCM_TERMINAL_SESSION_ATTRIBUTE);
			try {
				// An empty key array sends nothing and only waits for the prompt the device shows
				// after the telnet login.
				assertTrue(collect(service, attr, id, "[]", "Router#").contains("Router#"));
				// One JSON string, "show clock" with CR LF. The following check on device.commands
				// proves the keys reached the device, not just the echoed output.
				String out = collect(service, attr, id, "[\"show clock\\r\\n\"]", "ok: show clock");
				assertTrue(out, out.contains("ok: show clock"));
				assertTrue(device.commands.contains("show clock"));
			} finally {
				// In finally, so the terminal ends even when an assertion fails.
				service.exitTerminal(attr, id);
			}
		}
	}

	@Test
	public void telnetTerminalOfADeviceLogsInOverTelnet() throws Exception {
		try (LocalTelnetDevice device = new LocalTelnetDevice("term-r2"); Connection c = RelationalAPI.getInstance().getConnection()) {
			long admin = LocalTelnetDevice.id(c, "SELECT LOGIN_ID FROM AaaLogin WHERE NAME = 'admin'");
			NCMEmulatorService service = NCMEmulatorService.getInstance();
			// Instead of a Credentials object, the terminal is opened from the device's stored
			// resource id, the admin login id and the protocol name.
			String id = service.initNCMTerminal(admin, "term-test-user", device.resourceId, "TELNET", "ws-term-test", "127.0.0.1");
			String attr = (String) attributes.get(NCMEmulatorService.NCM_TERMINAL_SESSION_ATTRIBUTE);
			try {
				assertTrue(collect(service, attr, id, "[]", "Router#").contains("Router#"));
			} finally {
				service.exitTerminal(attr, id);
			}
		}
	}
}
