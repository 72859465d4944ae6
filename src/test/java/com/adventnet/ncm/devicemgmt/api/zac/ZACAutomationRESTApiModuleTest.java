/*
 * Runs the ZAC automation API methods in-process against a loopback HTTP server that imitates a
 * switch. /login hands out a session cookie for the right credentials, /command-api runs a
 * JSON-RPC batch of commands, and /logout drops the session. Servlet request and response objects
 * are dynamic proxies, and the JSON the module writes to the response writer is parsed back. VLAN
 * state lives in a shared sorted map that command batches change, so tests read it directly to see
 * what reached the device. Comparing the open-session count before and after shows whether each
 * API call logged out.
 */
package com.adventnet.ncm.devicemgmt.api.zac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.adventnet.ncm.api.ApiRequestParams;
import com.adventnet.ncm.devicemgmt.api.AristaRESTAPIConnector;
import com.adventnet.ncm.snmp.NCMTestDevices;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The zero-touch automation API lists the interfaces and VLANs of a switch and creates a VLAN on it through
 * the switch's REST connector (a small HTTP server on 127.0.0.1 stands in for an Arista switch: session
 * login, JSON-RPC command API, logout).
 */
public class ZACAutomationRESTApiModuleTest {

	private static HttpServer device;
	/**
	 * Session ids currently logged in; a concurrent set because handler threads add and remove ids
	 * while the test reads its size.
	 */
	private static final Set<String> sessions = ConcurrentHashMap.newKeySet();
	/**
	 * A TreeMap, so show vlan lists ids in string order, e.g. 1 before 30; setUp seeds VLAN 1
	 * named default.
	 */
	private static final Map<String, String> vlans = new TreeMap<String, String>();
	private static long resourceId;

	private static void reply(HttpExchange exchange, int code, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** The result of one command of the command API. */
	private static synchronized Object run(Object cmd, String[] pendingVlan) {
		if (cmd instanceof JSONObject) {
			return new JSONObject().put("messages", new JSONArray().put("Password: Warning: Password input may be echoed.\n"));
		}
		String c = (String) cmd;
		JSONObject result = new JSONObject();
		if (c.equals("show running-config")) {
			result.put("output", "! device: sw1\nhostname sw1\n");
		} else if (c.equals("show interfaces")) {
			JSONObject intfs = new JSONObject();
			intfs.put("Ethernet1", new JSONObject().put("name", "Ethernet1").put("interfaceStatus", "connected"));
			intfs.put("Management1", new JSONObject().put("name", "Management1").put("interfaceStatus", "connected"));
			result.put("interfaces", intfs);
		} else if (c.equals("show vlan")) {
			JSONObject v = new JSONObject();
			for (Map.Entry<String, String> e : vlans.entrySet()) {
				v.put(e.getKey(), new JSONObject().put("name", e.getValue()).put("status", "active"));
			}
			result.put("vlans", v);
		} else if (c.startsWith("vlan ")) {
			pendingVlan[0] = c.substring(5);
			vlans.put(pendingVlan[0], "VLAN" + pendingVlan[0]);
		} else if (c.startsWith("name ") && pendingVlan[0] != null) {
			vlans.put(pendingVlan[0], c.substring(5));
		}
		return result;
	}

	@BeforeClass
	public static void setUp() throws Exception {
		vlans.put("1", "default");
		device = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		device.createContext("/login", exchange -> {
			JSONObject body = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			boolean ok = "admin".equals(body.getString("username")) && "s3cret".equals(body.getString("password"));
			if (ok) {
				// nanoTime makes each login's session id distinct, so repeated logins add separate
				// entries to sessions.
				String session = "sess" + System.nanoTime();
				sessions.add(session);
				exchange.getResponseHeaders().add("Set-Cookie", "Session=" + session + "; Path=/");
			}
			// The status is 200 either way; only the Login flag in the body says whether the
			// credentials were accepted.
			reply(exchange, 200, new JSONObject().put("Login", ok).toString());
		});
		device.createContext("/command-api", exchange -> {
			String cookie = exchange.getRequestHeaders().getFirst("Cookie");
			// The whole Cookie header, with Session= removed, must be a known session id; anything
			// else gets 401 and no command runs.
			if (cookie == null || !sessions.contains(cookie.replace("Session=", ""))) {
				reply(exchange, 401, "{}");
				return;
			}
			JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			JSONArray cmds = request.getJSONObject("params").getJSONArray("cmds");
			JSONArray result = new JSONArray();
			String[] pendingVlan = new String[1];
			for (int i = 0; i < cmds.length(); i++) {
				result.put(run(cmds.get(i), pendingVlan));
			}
			// The reply echoes the request id and lists results in command order.
			reply(exchange, 200, new JSONObject().put("jsonrpc", "2.0").put("id", request.get("id")).put("result", result).toString());
		});
		device.createContext("/logout", exchange -> {
			String cookie = exchange.getRequestHeaders().getFirst("Cookie");
			if (cookie != null) {
				sessions.remove(cookie.replace("Session=", ""));
			}
			reply(exchange, 200, "{}");
		});
		device.start();
		// The device uses AristaRESTAPIConnector and the credentials /login accepts.
		resourceId = NCMTestDevices.restDevice(AristaRESTAPIConnector.class.getName(), "127.0.0.1:" + device.getAddress().getPort(), "admin", "s3cret");
	}

	@AfterClass
	public static void tearDown() throws Exception {
		if (device != null) {
			device.stop(0);
		}
		NCMTestDevices.removeAll();
	}

	/** Calls the API method with the request parameters and gives back the JSON it answers. */
	private static JSONObject call(String method, Map<String, String> parameters) throws Exception {
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(ZACAutomationRESTApiModuleTest.class.getClassLoader(),
				new Class[] {HttpServletRequest.class}, (proxy, m, args) -> "getParameter".equals(m.getName()) ? parameters.get(args[0]) : null);
		StringWriter body = new StringWriter();
		PrintWriter writer = new PrintWriter(body);
		HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(ZACAutomationRESTApiModuleTest.class.getClassLoader(),
				new Class[] {HttpServletResponse.class}, (proxy, m, args) -> "getWriter".equals(m.getName()) ? writer : null);
		ApiRequestParams params = new ApiRequestParams(request, response, "json", "zac", method, null);
		ZACAutomationRESTApiModule module = new ZACAutomationRESTApiModule();
		// The API method is looked up by name with the three-argument signature, so a wrong name
		// throws NoSuchMethodException; exceptions inside the method arrive wrapped in
		// InvocationTargetException.
		ZACAutomationRESTApiModule.class.getMethod(method, ApiRequestParams.class, HttpServletRequest.class, HttpServletResponse.class).invoke(module, params, request, response);
		return new JSONObject(body.toString());
	}

	/**
	 * Always adds this device's resourceId, then takes the arguments as name/value pairs; an odd
	 * count throws ArrayIndexOutOfBoundsException.
	 */
	private static Map<String, String> device(String... more) {
		Map<String, String> p = new HashMap<String, String>();
		p.put("resourceId", String.valueOf(resourceId));
		for (int i = 0; i < more.length; i += 2) {
			p.put(more[i], more[i + 1]);
		}
		return p;
	}

	@Test
	public void interfacesAndVlansAreListedAndAVlanIsCreated() throws Exception {
		int openSessions = sessions.size();
		JSONObject interfaces = call("getInterfaces", device());
		assertTrue(interfaces.toString(), interfaces.getBoolean("isSuccess"));
		// The fake switch reports two interfaces, and the answer is expected to be a flat list of
		// their names.
		assertEquals(2, interfaces.getJSONArray("interfaces").length());
		assertTrue(interfaces.getJSONArray("interfaces").toList().contains("Ethernet1"));

		JSONObject created = call("createVLAN", device("vlanId", "30", "vlanName", "guests"));
		assertTrue(created.toString(), created.getBoolean("isSuccess"));
		// Read from the device's map, so the name guests must have reached the switch, not just
		// the default VLAN30.
		assertEquals("guests", vlans.get("30"));

		JSONObject listed = call("getVlans", device());
		assertTrue(listed.toString(), listed.getBoolean("isSuccess"));
		// The seeded VLAN 1 plus the new 30, in the map's string order.
		assertEquals(new JSONArray("[\"1\",\"30\"]").toList(), listed.getJSONArray("vlans").toList());
		// Each of the three calls logs in once; an equal count means each also logged out.
		assertEquals("every session is logged out again", openSessions, sessions.size());
	}

	@Test
	public void createWithoutNameIsRefusedBeforeTheDeviceIsChanged() throws Exception {
		// No vlanName is given, and the absence of VLAN 40 afterwards shows no vlan command
		// reached the switch.
		JSONObject refused = call("createVLAN", device("vlanId", "40"));
		assertFalse(refused.getBoolean("isSuccess"));
		assertFalse(vlans.containsKey("40"));
	}
}
