/*
 * Checks OPMSecurityFilter using requests, responses, sessions and a filter config built as
 * dynamic proxies, so no servlet container runs. The helper passes one request through doFilter
 * and returns PASSED if the filter called the chain, or otherwise the text the filter wrote to the
 * response. The test then checks which paths pass and what error text is written for each blocked
 * one.
 */
package com.adventnet.nms.webclient.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import org.junit.Test;

/**
 * The web filter lets an ordinary page through and blocks what must not be served: the
 * environment log (also behind a doubled slash), ancillary files, non-page files under /html,
 * and log files without a signed-in user.
 */
public class OPMSecurityFilterTest {

	/** What the filter wrote, or "PASSED" when it handed the request on. */
	private static String filter(OPMSecurityFilter f, String uri, Map<String, Object> session) throws Exception {
		// getAttribute reads from the given map, and every other session method returns null. A
		// null map means the request has no session.
		HttpSession s = session == null ? null : (HttpSession) Proxy.newProxyInstance(HttpSession.class.getClassLoader(), new Class[] {HttpSession.class},
				(p, m, a) -> "getAttribute".equals(m.getName()) ? session.get((String) a[0]) : null);
		// Both the ZSEC_REQUEST_PATH attribute and the request URI give the path under test. The
		// server name is loopback, the request is not secure, and methods not listed return null.
		HttpServletRequest req = (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(), new Class[] {HttpServletRequest.class}, (p, m, a) -> {
			switch (m.getName()) {
				case "getAttribute": return "ZSEC_REQUEST_PATH".equals(a[0]) ? uri : null;
				case "getRequestURI": return uri;
				case "getSession": return s;
				case "getServerName": return "127.0.0.1";
				case "isSecure": return false;
				default: return null;
			}
		});
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// Collects what the filter writes, so a blocked response can be read back as text.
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
		HttpServletResponse res = (HttpServletResponse) Proxy.newProxyInstance(HttpServletResponse.class.getClassLoader(), new Class[] {HttpServletResponse.class},
				(p, m, a) -> "getOutputStream".equals(m.getName()) ? out : null);
		// A one-element array is used because the lambda cannot assign to a local variable.
		boolean[] passed = {false};
		FilterChain chain = (rq, rs) -> passed[0] = true;
		f.doFilter(req, res, chain);
		return passed[0] ? "PASSED" : body.toString(StandardCharsets.UTF_8);
	}

	@Test
	public void passesPagesAndBlocksProtectedFiles() throws Exception {
		OPMSecurityFilter f = new OPMSecurityFilter();
		// The only init parameter given is allowedIframeAPIList; every other lookup returns null.
		f.init((FilterConfig) Proxy.newProxyInstance(FilterConfig.class.getClassLoader(), new Class[] {FilterConfig.class},
				(p, m, a) -> "getInitParameter".equals(m.getName()) && "allowedIframeAPIList".equals(a[0]) ? "/api/json/dashboard/getWidgetData" : null));
		Map<String, Object> noUser = new HashMap<>();

		// An ordinary page passes with an empty session.
		assertEquals("PASSED", filter(f, "/apiclient/ember/index.jsp", noUser));
		assertTrue(filter(f, "/logs/sysenvout_1.txt", noUser).contains("Error 5050"));
		// The doubled slash must not let the environment log through.
		assertTrue(filter(f, "/logs//sysenvout_1.txt", noUser).contains("Error 5050"));
		assertTrue(filter(f, "/ancillary/en/index.html", noUser).contains("Error 5050"));
		// A path that climbs out of /html with .. to a configuration file is blocked.
		assertTrue(filter(f, "/html/../conf/database_params.conf", noUser).contains("URL BLOCKED"));
		// Log files need a signed-in user, so both an empty session and no session at all get
		// Session Expired.
		assertTrue(filter(f, "/logs/wrapper.log", noUser).contains("Session Expired"));
		assertTrue(filter(f, "/logs/wrapper.log", null).contains("Session Expired"));
	}
}
