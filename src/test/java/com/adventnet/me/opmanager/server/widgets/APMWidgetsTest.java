/*
 * Serves ListMonitorTypes from an in-process HttpServer and points the plug-in settings at it
 * through plugin.properties under a temporary server.home. It puts a user that may see the plug-in
 * into userIdcache and that user's id into APIThreadLocal. APMWidgets.generateWidget then runs for
 * the infrasnap widget. The test checks the forward name, the one request the server recorded and
 * the row built from the JSON. cleanUp undoes each piece of shared state: the server, the
 * thread-local, the cached user, the two AppManagerAuthUtil flags, the system property and the
 * temporary tree.
 */
package com.adventnet.me.opmanager.server.widgets;

import static org.junit.Assert.assertEquals;

import com.adventnet.me.appmanager.AppManagerAuthUtil;
import com.adventnet.me.opmanager.server.cache.ITOMCacheUtil;
import com.adventnet.me.opmanager.server.util.APIThreadLocal;
import com.adventnet.me.opmanager.server.util.OpManagerAPICache;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;

import javax.servlet.http.HttpServletRequest;

import org.junit.After;
import org.junit.Test;

/**
 * The infrastructure snapshot widget of the application-monitoring plug-in (a stand-in on 127.0.0.1):
 * for a user who may see the plug-in, the monitor types are asked of the plug-in with its token and
 * the user's name, and each becomes a row of the widget.
 */
public class APMWidgetsTest {

	private HttpServer plugin;
	private Path home;
	/**
	 * Written by the server's handler thread and read by the test thread, which is why a
	 * thread-safe copy-on-write list is used.
	 */
	private final List<String> asked = new CopyOnWriteArrayList<>();

	@After
	public void cleanUp() throws Exception {
		plugin.stop(0);
		APIThreadLocal.remove();
		ITOMCacheUtil.getInstance().removeAndReturn("userIdcache", 990131L);
		AppManagerAuthUtil.isAuthTokenBasedAPMPlugin = false;
		AppManagerAuthUtil.isLoadUserTokenSuccess = false;
		System.clearProperty("server.home");
		try (Stream<Path> s = Files.walk(home)) {
			s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		}
	}

	@Test
	public void monitorTypesOfThePluginAreTheRows() throws Exception {
		// Port 0 lets the system choose a free port; the port is read back below when
		// plugin.properties is written.
		plugin = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		plugin.createContext("/AppManager/json/ListMonitorTypes", ex -> {
			// One string per request: path with query, then the APM_AUTHTOKEN header, then the
			// userName header.
			asked.add(ex.getRequestURI() + " " + ex.getRequestHeaders().getFirst("APM_AUTHTOKEN") + " " + ex.getRequestHeaders().getFirst("userName"));
			// The result array holds one monitor type, Windows with COUNT 2.
			byte[] b = "{\"response\":{\"result\":[{\"DISPLAYNAME\":\"Windows\",\"COUNT\":\"2\"}]}}".getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, b.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(b);
			}
		});
		plugin.start();
		home = Files.createTempDirectory("apmwidget");
		Path conf = Files.createDirectories(home.resolve("AppManager/working/conf"));
		// tok990 is the token the request must carry in APM_AUTHTOKEN.
		Files.writeString(conf.resolve("plugin.properties"), "webserver.scheme=http\nwebserver.port=" + plugin.getAddress().getPort() + "\nauth.token=tok990\n");
		System.setProperty("server.home", home.toString());
		// Marks the plug-in as token based with its token loaded; both are static flags that
		// cleanUp sets back to false.
		AppManagerAuthUtil.isAuthTokenBasedAPMPlugin = true;
		AppManagerAuthUtil.isLoadUserTokenSuccess = true;

		OpManagerAPICache user = new OpManagerAPICache();
		user.setUserId(990131L);
		user.setUserName("apm-op");
		Map<String, Boolean> visible = new HashMap<>();
		visible.put("isAPMVisible", true);
		user.setVisibleModuleMap(visible);
		// Cached under the same id that the thread-local details carry below.
		ITOMCacheUtil.getInstance().put("userIdcache", 990131L, user);
		Map<String, Object> details = new HashMap<>();
		details.put("USERID", 990131L);
		APIThreadLocal.set(details);

		WidgetParams p = new WidgetParams();
		p.reportID = 990131L;
		p.widgetName = "widget.apm.name.infrasnap";
		// Every method of this proxy returns null, so any object the widget asks of the request
		// comes back null.
		p.request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {HttpServletRequest.class}, (x, m, a) -> null);
		WidgetResponse response = new APMWidgets().generateWidget(p);

		assertEquals("APMWidget", response.forward);
		// Exactly one request was made, with type=all, the token from plugin.properties and the
		// cached user's name.
		assertEquals(List.of("/AppManager/json/ListMonitorTypes?type=all tok990 apm-op"), asked);
		List<Properties> rows = (List<Properties>) response.reportData;
		assertEquals(1, rows.size());
		// The JSON entry's DISPLAYNAME becomes the row's DISPLAYNAME.
		assertEquals("Windows", rows.get(0).get("DISPLAYNAME"));
	}
}
