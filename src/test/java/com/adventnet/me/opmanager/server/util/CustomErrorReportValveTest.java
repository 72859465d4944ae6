/*
 * Starts an embedded Tomcat on a free loopback port with the custom error report valve set on the
 * host, maps one servlet that refuses every request, sends one GET and checks the reply's status
 * and JSON body. The servlet leaves a security exception under that exception's class name as a
 * request attribute and sends 400. The valve has to turn that into a 200 answer whose body carries
 * the exception's code.
 */
package com.adventnet.me.opmanager.server.util;

import static org.junit.Assert.assertEquals;

import com.adventnet.iam.security.IAMSecurityException;
import com.adventnet.iam.security.ParameterRule;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.apache.catalina.Context;
import org.apache.catalina.core.StandardHost;
import org.apache.catalina.startup.Tomcat;
import org.json.JSONObject;
import org.junit.Test;

/** A request the security layer refused (400 with its exception) is answered as JSON carrying the refusal's code, with status 200. */
public class CustomErrorReportValveTest {

	/** Refuses every request as the security layer does: its exception as a request attribute and a 400. */
	public static class RefusingServlet extends HttpServlet {
		@Override
		protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws java.io.IOException {
			req.getSession(true);
			// The rule's pattern allows only lowercase letters, so the value X1 sent by the test
			// would not match it.
			ParameterRule rule = new ParameterRule("deviceName", "String", "[a-z]+", 1, 1, 1, 50, "");
			// The attribute key is the exception's class name; the code PATTERN_NOT_MATCHED is
			// what the test expects back in the JSON body.
			req.setAttribute(IAMSecurityException.class.getName(), new IAMSecurityException("PATTERN_NOT_MATCHED", req.getRequestURI(),
					req.getRemoteAddr(), null, rule, null, null, null, null));
			resp.sendError(400);
		}
	}

	@Test
	public void refusedParameterIsAnsweredWithTheErrorCode() throws Exception {
		File base = Files.createTempDirectory("valvetest").toFile();
		Tomcat tomcat = new Tomcat();
		tomcat.setBaseDir(base.getPath());
		// Port 0 lets the system pick a free port; the port actually bound is read from the
		// connector after start.
		tomcat.setPort(0);
		tomcat.getConnector().setProperty("address", "127.0.0.1");
		((StandardHost) tomcat.getHost()).setErrorReportValveClass(CustomErrorReportValve.class.getName());
		Context ctx = tomcat.addContext("", base.getPath());
		Tomcat.addServlet(ctx, "refuse", new RefusingServlet());
		// Only this path is mapped, so the request below is the only one that reaches the refusing
		// servlet.
		ctx.addServletMappingDecoded("/api/json/device/listDevices", "refuse");
		tomcat.start();
		try {
			int port = tomcat.getConnector().getLocalPort();
			HttpURLConnection con = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/api/json/device/listDevices?deviceName=X1").openConnection();
			// Had the 400 gone out unchanged, getResponseCode would return 400 and getInputStream
			// would throw, so both checks depend on the valve rewriting the status.
			assertEquals(200, con.getResponseCode());
			try (InputStream in = con.getInputStream()) {
				JSONObject body = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
				assertEquals("PATTERN_NOT_MATCHED", body.getJSONObject("error").getString("errorcode"));
			}
		} finally {
			// Stopping and destroying in finally releases the connector's port even when an
			// assertion fails.
			tomcat.stop();
			tomcat.destroy();
		}
	}
}
