/*
 * Starts a local JDK HttpServer as the application-monitoring plug-in and points a temporary
 * server.home at it through plugin.properties. It then boots an NmsService so that the topology
 * API exists. With a caller set in APIThreadLocal, two monitors are added through
 * APMHandler.addApmMO. A user is then given a business view holding both, and getAllMonitors is
 * asked for every monitor and then for one type. The asked list records each call the local
 * plug-in receives, showing which queries reach it.
 */
package com.adventnet.me.opmanager.server.apminteg.unifiedmo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testsupport.TestDb.rows;
import static testsupport.TestDb.sql;

import com.adventnet.me.opmanager.server.util.APIThreadLocal;
import com.adventnet.nms.startnms.NmsService;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;
import javax.servlet.http.HttpServletRequest;
import org.junit.After;
import org.junit.Test;

/**
 * Monitors the application-monitoring plug-in (a stand-in on 127.0.0.1) reports become APM objects of the topology;
 * a user sees those in the business views given to the user, and of a category only those the plug-in lists for it.
 */
public class APMHandlerTest {

	private static final String USER = "apmh-user";

	private NmsService service;
	private HttpServer plugin;
	private Path home;
	/**
	 * Written from the HttpServer's handler thread and read on the test thread, so it uses a
	 * thread-safe list.
	 */
	private final List<String> asked = new CopyOnWriteArrayList<>();

	@After
	public void tearDown() throws Exception {
		// The topology and database steps sit inside try, so the thread local, the property, the
		// server, the files and the service are released even if those steps throw.
		try {
			TopoAPI topo = (TopoAPI) NmsUtil.getAPI("TopoAPI");
			// Objects are found by the name APM_ plus their resource ID. The null check covers a
			// run in which the service never started.
			for (String name : new String[] {"APM_990501", "APM_990502"}) {
				if (topo != null && topo.getByName(name) != null) {
					topo.deleteObject(topo.getByName(name), false, true);
				}
			}
			// Link rows go before their parents: user-to-group and group membership first, then
			// the group and the user.
			sql("DELETE FROM AuditLog WHERE DESCRIPTION LIKE 'APM Object : APM_99050%'", "DELETE FROM UserToLogicalGroup WHERE LOGIN_ID = 990501",
					"DELETE FROM LOGICALGROUPTODEVICE WHERE GROUPID = 990501", "DELETE FROM LOGICALGROUP WHERE GROUPID = 990501",
					"DELETE FROM AaaUser WHERE USER_ID = 990501");
		} finally {
			APIThreadLocal.remove();
			System.clearProperty("server.home");
			if (plugin != null) {
				plugin.stop(0);
			}
			if (home != null) {
				try (Stream<Path> s = Files.walk(home)) {
					// Reverse path order deletes each file before its directory, because a
					// non-empty directory cannot be deleted.
					s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
				}
			}
			if (service != null) {
				service.stop();
				service.destroy();
			}
		}
	}

	private static HttpServletRequest request(Map<String, String> params) {
		// Only getParameter is answered, so addApmMO gets everything from the four parameters it
		// is given.
		return (HttpServletRequest) Proxy.newProxyInstance(APMHandlerTest.class.getClassLoader(), new Class[] {HttpServletRequest.class},
				(x, m, a) -> "getParameter".equals(m.getName()) ? params.get(a[0]) : null);
	}

	@Test
	public void pluginMonitorsBecomeObjectsSeenByCategory() throws Exception {
		// the plug-in lists its Tomcat monitors: 990501 only
		plugin = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Records the path and query plus the APM_AUTHTOKEN and userName headers of each call. It
		// answers with one result, resource 990501, whatever type was asked.
		plugin.createContext("/AppManager/json/ListMonitor", ex -> {
			asked.add(ex.getRequestURI() + " " + ex.getRequestHeaders().getFirst("APM_AUTHTOKEN") + " " + ex.getRequestHeaders().getFirst("userName"));
			byte[] b = "{\"response\":{\"result\":[{\"RESOURCEID\":\"990501\",\"DISPLAYNAME\":\"Orders\"}]}}".getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, b.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(b);
			}
		});
		plugin.start();
		home = Files.createTempDirectory("apmhandler");
		Path conf = Files.createDirectories(home.resolve("AppManager/working/conf"));
		// The port is the one the system picked for the server bound to port 0. The token tok991
		// is what the final assertion expects in the APM_AUTHTOKEN header.
		Files.writeString(conf.resolve("plugin.properties"), "webserver.scheme=http\nwebserver.port=" + plugin.getAddress().getPort() + "\nauth.token=tok991\n");
		// Set before NmsService is created and started, so that both steps see the temporary home.
		System.setProperty("server.home", home.toString());
		service = new NmsService();
		service.create(null);
		service.start();
		// the plug-in's call, as the API filter of the server sets its user
		Properties caller = new Properties();
		caller.setProperty("USERNAME", "admin");
		caller.setProperty("CLIENTADDRESS", "127.0.0.1");
		// addApmMO runs with this caller's USERNAME and CLIENTADDRESS; tearDown removes them with
		// APIThreadLocal.remove.
		APIThreadLocal.set(caller);

		APMHandler handler = APMHandler.getInstance();
		assertTrue(handler.addApmMO(request(Map.of("resourceID", "990501", "type", "Tomcat", "displayName", "Orders", "source", "127.0.0.1."))));
		assertTrue(handler.addApmMO(request(Map.of("resourceID", "990502", "type", "MySQL", "displayName", "Billing", "source", "127.0.0.1"))));
		assertEquals(List.of("APM_990501|Tomcat|990501|127.0.0.1", "APM_990502|MySQL|990502|127.0.0.1"),
				rows("SELECT NAME, TYPE, RESOURCEID, SOURCE FROM APMObject WHERE NAME LIKE 'APM_99050%' ORDER BY NAME"));
		assertEquals(List.of("APM Object : APM_990501 is added to OPManager.", "APM Object : APM_990502 is added to OPManager."),
				rows("SELECT DESCRIPTION FROM AuditLog WHERE DESCRIPTION LIKE 'APM Object : APM_99050%' ORDER BY DESCRIPTION"));

		// both are in a business view given to the user
		sql("INSERT INTO AaaUser (USER_ID, FIRST_NAME) VALUES (990501, '" + USER + "')",
				"INSERT INTO AaaLogin (LOGIN_ID, USER_ID, NAME) VALUES (990501, 990501, '" + USER + "')",
				"INSERT INTO LOGICALGROUP (NAME, GROUPID) VALUES ('apmh_bv', 990501)",
				"INSERT INTO LOGICALGROUPTODEVICE (GROUPID, MOID) SELECT 990501, MOID FROM ManagedObject WHERE NAME LIKE 'APM_99050%'",
				"INSERT INTO UserToLogicalGroup (LOGIN_ID, GROUPID) VALUES (990501, 990501)");
		// With a null type, every monitor the user can see comes back. Each value is a per-monitor
		// map whose displayName is the given name followed by the type in parentheses.
		Map all = handler.getAllMonitors(USER, null, false);
		TreeSet<String> names = new TreeSet<>();
		for (Object m : all.values()) {
			names.add(((Map) m).get("name") + " " + ((Map) m).get("displayName"));
		}
		assertEquals(new TreeSet<>(List.of("APM_990501 Orders(Tomcat)", "APM_990502 Billing(MySQL)")), names);
		// Listing without a type makes no call to the plug-in.
		assertEquals(List.of(), asked);

		// With a type, the plug-in is asked for its monitors of that type, and it lists only
		// 990501.
		Map tomcat = handler.getAllMonitors(USER, "Tomcat", false);
		assertEquals(1, tomcat.size());
		assertEquals("APM_990501", ((Map) tomcat.values().iterator().next()).get("name"));
		// There is exactly one plug-in request, carrying the type in the query, the token from
		// plugin.properties and the asking user's name in the userName header.
		assertEquals(List.of("/AppManager/json/ListMonitor?type=Tomcat tok991 " + USER), asked);
	}
}
