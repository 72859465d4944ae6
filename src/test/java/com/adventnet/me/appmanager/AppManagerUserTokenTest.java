/*
 * A local HTTP server on a port picked by the system records the authKey header of every call it
 * receives. pluginHome writes that port into plugin.properties under a temporary server.home and
 * seeds user 5501 with full access. Each test first makes a call through AppManagerRequestUtil so
 * the server captures a key, then post hands that key to AppManagerAuthenticateServlet.doPost
 * through proxy request and response objects and returns its answer. The authKey array is the only
 * link between the server's handler and the tests, so a call must always come before its post.
 */
package com.adventnet.me.appmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static testsupport.TestDb.sql;

import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A call made for a user of the plug-in (a stand-in of its web server on 127.0.0.1) carries a one-time user token,
 * which the plug-in hands back to AppManagerAuthenticateServlet: accepted once, then refused; an unknown user is
 * answered "false", not with an error.
 */
public class AppManagerUserTokenTest {

	/**
	 * Created and started once per class in pluginHome and stopped in cleanUp; binding to port 0
	 * lets the system choose a free port, which is read back when writing plugin.properties.
	 */
	private static HttpServer plugin;

	/**
	 * A one-element array so the handler lambda can assign to it; it keeps only the latest key,
	 * overwritten by every request the server receives.
	 */
	private static final String[] authKey = new String[1];

	@BeforeClass
	public static void pluginHome() throws Exception {
		plugin = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The root context matches every path, so the handler answers whatever URL the request
		// builds; -1 as length means a 200 reply with no body.
		plugin.createContext("/", exchange -> {
			authKey[0] = exchange.getRequestHeaders().getFirst("authKey");
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		plugin.start();
		Path home = Files.createTempDirectory("sf5apmtoken");
		Path conf = Files.createDirectories(home.resolve("AppManager/working/conf"));
		// Points the plug-in settings at the server above: http and its chosen port, in
		// AppManager/working/conf under the temporary home that becomes server.home on the next
		// line.
		Files.writeString(conf.resolve("plugin.properties"), "webserver.scheme=http\nwebserver.port=" + plugin.getAddress().getPort() + "\n");
		System.setProperty("server.home", home.toString());
		// ON CONFLICT DO NOTHING keeps setup from failing when a role mapping for login 5501 is
		// already present.
		sql("DELETE FROM AaaUser WHERE USER_ID = 5501",
				"INSERT INTO AaaUser (USER_ID, FIRST_NAME) VALUES (5501, 'apmtokenuser')",
				"INSERT INTO AaaLogin (LOGIN_ID, USER_ID, NAME, DOMAINNAME) VALUES (5501, 5501, 'apmtokenuser', '-')",
				"INSERT INTO APMUserRoleMapping (LOGIN_ID, USER_PRIVILEGE) VALUES (5501, 'FULLACCESS') ON CONFLICT DO NOTHING");
	}

	@AfterClass
	public static void cleanUp() throws Exception {
		plugin.stop(0);
		sql("DELETE FROM APMUserRoleMapping WHERE LOGIN_ID = 5501", "DELETE FROM AaaUser WHERE USER_ID = 5501");
	}

	/** The servlet's answer: the isAuthenticationSuccess property, or "error <code>". */
	private static String post(String userName, String key) throws Exception {
		// body gathers what the servlet writes; code holds the status passed to sendError, with 0
		// meaning no error was sent.
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		int[] code = {0};
		ServletOutputStream out = new ServletOutputStream() {
			public void write(int b) {
				body.write(b);
			}

			public boolean isReady() {
				return true;
			}

			public void setWriteListener(WriteListener l) {
			}
		};
		// Only sendError and getOutputStream do anything; every other method returns null, and any
		// method with a primitive return type would throw NullPointerException when called.
		HttpServletResponse res = (HttpServletResponse) Proxy.newProxyInstance(HttpServletResponse.class.getClassLoader(), new Class[] {HttpServletResponse.class}, (proxy, method, args) -> {
			if ("sendError".equals(method.getName())) {
				code[0] = (Integer) args[0];
			}
			return "getOutputStream".equals(method.getName()) ? out : null;
		});
		// Answers the server name, the local address, the userName parameter and the authKey
		// header; every other call returns null.
		HttpServletRequest req = (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(), new Class[] {HttpServletRequest.class}, (proxy, method, args) -> {
			switch (method.getName()) {
				case "getServerName": return "localhost";
				case "getLocalAddr": return "127.0.0.1";
				case "getParameter": return "userName".equals(args[0]) ? userName : null;
				case "getHeader": return "authKey".equals(args[0]) ? key : null;
				default: return null;
			}
		});
		new AppManagerAuthenticateServlet().doPost(req, res);
		// A sendError status wins over the body, so a 403 comes back as "error 403".
		if (code[0] != 0) {
			return "error " + code[0];
		}
		Properties p = new Properties();
		// The body is read as key=value lines; if isAuthenticationSuccess is absent the method
		// returns null.
		p.load(new java.io.ByteArrayInputStream(body.toByteArray()));
		return p.getProperty("isAuthenticationSuccess");
	}

	@Test
	public void userTokenOfACallIsAcceptedOnce() throws Exception {
		AppManagerRequestUtil.getAPIResponseUsingUserToken("/AppManager/json/ListMonitor", "?type=all", "GET", "apmtokenuser", "localhost", null);
		assertNotNull(authKey[0]);
		// The first post uses up the token and answers "true"; the same key sent again answers
		// "false".
		assertEquals("true", post("apmtokenuser", authKey[0]));
		assertEquals("false", post("apmtokenuser", authKey[0]));
	}

	@Test
	public void unknownUserIsRefusedWithoutAnError() throws Exception {
		// A fresh call gives this test its own key whatever order the tests run in; the key is
		// valid but sent with an unknown user name.
		AppManagerRequestUtil.getAPIResponseUsingUserToken("/AppManager/json/ListMonitor", "?type=all", "GET", "apmtokenuser", "localhost", null);
		assertEquals("false", post("nobody", authKey[0]));
	}
}
