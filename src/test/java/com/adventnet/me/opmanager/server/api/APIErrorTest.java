/*
 * Drives APIError's two static error writers with interface proxies in place of a servlet
 * container, then reads back what they print. The request proxy answers only the URI and the POST
 * method. The response proxy hands out one PrintWriter over a StringWriter, so send returns
 * exactly the body the error method wrote.
 */
package com.adventnet.me.opmanager.server.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.json.JSONObject;
import org.junit.Test;

/** An API error goes out as JSON to /api/json callers (even through doubled slashes) and as XML to the others, with its code. */
public class APIErrorTest {

	private static HttpServletRequest request(String uri) {
		// Every other request method returns null, so the error path must not need headers,
		// parameters or a session. A method with a primitive return type would fail to unbox that
		// null.
		return (HttpServletRequest) Proxy.newProxyInstance(APIErrorTest.class.getClassLoader(), new Class[] {HttpServletRequest.class},
				(p, m, a) -> "getRequestURI".equals(m.getName()) ? uri : "getMethod".equals(m.getName()) ? "POST" : null);
	}

	private static String send(String uri, boolean maintenance) {
		StringWriter out = new StringWriter();
		PrintWriter writer = new PrintWriter(out);
		HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(APIErrorTest.class.getClassLoader(),
				new Class[] {HttpServletResponse.class}, (p, m, a) -> "getWriter".equals(m.getName()) ? writer : null);
		if (maintenance) {
			APIError.maintenanceMode(request(uri), response);
		} else {
			APIError.unSupportedMethod(request(uri), response);
		}
		// Flushes so that everything written has reached the StringWriter before it is read.
		writer.flush();
		return out.toString();
	}

	@Test
	public void errorBodyFollowsTheRequestedFormat() throws Exception {
		// Parsing the whole body as one JSONObject fails the test if anything besides a single
		// JSON object was written.
		JSONObject json = new JSONObject(send("//api//json/device/listDevices", true)).getJSONObject("error");
		assertEquals(4999, json.getInt("code"));
		assertTrue(json.toString(), json.getString("message").length() > 0);

		// The xml path goes to unSupportedMethod, and the absence of any brace shows no JSON was
		// mixed into the XML body.
		String xml = send("/api/xml/device/listDevices", false);
		assertTrue(xml, xml.contains("<error code=\"5005\"><message>") && !xml.contains("{"));
	}
}
