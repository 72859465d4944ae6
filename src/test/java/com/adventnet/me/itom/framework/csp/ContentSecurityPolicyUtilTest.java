/*
 * Proxy request and response objects let setCSPForLoginJSP run without a servlet container. The
 * response proxy copies each setHeader call into the caller's map. The request proxy answers only
 * the server name and scheme. The test checks the header built with the third argument false, then
 * that true sets no header at all.
 */
package com.adventnet.me.itom.framework.csp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.junit.Test;

/** The login page gets a policy that allows its own origin and blocks framing, objects and workers; the RMM edition gets none. */
public class ContentSecurityPolicyUtilTest {

	private static HttpServletResponse response(Map<String, String> headers) {
		return (HttpServletResponse) Proxy.newProxyInstance(ContentSecurityPolicyUtilTest.class.getClassLoader(), new Class[] {HttpServletResponse.class},
				(p, m, a) -> {
					if ("setHeader".equals(m.getName())) {
						// A repeated header name overwrites the earlier value, so the map holds
						// the last value set for each header.
						headers.put((String) a[0], (String) a[1]);
					}
					return null;
				});
	}

	private static HttpServletRequest request() {
		return (HttpServletRequest) Proxy.newProxyInstance(ContentSecurityPolicyUtilTest.class.getClassLoader(), new Class[] {HttpServletRequest.class},
				(p, m, a) -> "getServerName".equals(m.getName()) ? "127.0.0.1" : "getScheme".equals(m.getName()) ? "http" : null);
	}

	@Test
	public void loginPagePolicy() {
		Map<String, String> headers = new HashMap<>();
		ContentSecurityPolicyUtil.setCSPForLoginJSP(request(), response(headers), false, false);
		String csp = headers.get("Content-Security-Policy");
		// Only the prefix, the ending and two fragments are pinned, so the script sources after
		// 'self' and the directives in between may vary.
		assertTrue(csp, csp.startsWith("default-src 'self'; script-src 'self' ") && csp.contains("object-src 'none'; ")
				&& csp.contains("frame-ancestors 'none' ; ") && csp.endsWith("frame-src 'none' ; "));

		Map<String, String> rmm = new HashMap<>();
		ContentSecurityPolicyUtil.setCSPForLoginJSP(request(), response(rmm), true, false);
		assertEquals(0, rmm.size());
	}
}
