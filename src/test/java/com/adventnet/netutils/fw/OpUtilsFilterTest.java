/*
 * Runs OpUtilsFilter against proxy requests, responses and sessions and records what it did: each
 * redirect target and each pass through the chain, joined in order. The scheme and port expected
 * in redirects come from StaticProperty. Keys that are missing are inserted with defaults and
 * listed in made, so cleanUp deletes only those.
 */
package com.adventnet.netutils.fw;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.FilterChain;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.junit.After;
import org.junit.Test;

import testsupport.TestDb;

/**
 * The tools' filter lets API and .do requests through, sends a request without a signed-in user to the login
 * page, and one in the wrong scheme to the configured scheme and port.
 */
public class OpUtilsFilterTest {

	private final List<String> made = new ArrayList<String>();

	/**
	 * Holds the events of one filter call; filter clears it first, so each result describes only
	 * that call.
	 */
	private final List<String> seen = new ArrayList<String>();

	@After
	public void cleanUp() throws Exception {
		for (String key : made) {
			TestDb.sql("DELETE FROM StaticProperty WHERE KEY = '" + key + "'");
		}
	}

	/**
	 * Returns the stored value when the key exists, so an existing setting is never overwritten.
	 * Otherwise it inserts the default and records the key for removal.
	 */
	private String setting(String key, String value) throws Exception {
		List<String> v = TestDb.rows("SELECT VALUE FROM StaticProperty WHERE KEY = '" + key + "'");
		if (!v.isEmpty()) {
			return v.get(0);
		}
		TestDb.sql("INSERT INTO StaticProperty (KEY, VALUE) VALUES ('" + key + "', '" + value + "')");
		made.add(key);
		return value;
	}

	private String filter(final String uri, final String scheme, final Object user) throws Exception {
		seen.clear();
		final HttpSession session = (HttpSession) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {HttpSession.class},
				(p, m, a) -> "getAttribute".equals(m.getName()) && "user".equals(a[0]) ? user : null);
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {HttpServletRequest.class}, (p, m, a) -> {
			switch (m.getName()) {
			case "getRequestURI":
				return uri;
			case "getScheme":
				return scheme;
			case "getServerName":
				return "localhost";
			case "getSession":
				return session;
			default:
				return null;
			}
		});
		HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {HttpServletResponse.class}, (p, m, a) -> {
			if ("sendRedirect".equals(m.getName())) {
				seen.add("redirect " + a[0]);
			}
			return null;
		});
		// The chain serves nothing; it only records that the request was let through.
		FilterChain chain = (req, resp) -> seen.add("through");
		new OpUtilsFilter().doFilter(request, response, chain);
		return String.join(",", seen);
	}

	@Test
	public void requestsPassOrAreRedirected() throws Exception {
		String scheme = setting("PORTSCHEME", "HTTPS").toLowerCase();
		String port = "http".equals(scheme) ? setting("HTTPPORT", "8080") : setting("HTTPSPORT", "8443");
		String other = "http".equals(scheme) ? "https" : "http";

		// API and .do paths pass even in the wrong scheme and with no user.
		assertEquals("through", filter("/api/json/ipam/subnets", other, null));
		assertEquals("through", filter("/Home.do", other, null));
		// With no user in the right scheme, the request goes to Login.do. A user in the wrong
		// scheme is sent to the same path in the configured scheme, and a user in the right scheme
		// passes.
		assertEquals("redirect " + scheme + "://localhost:" + port + "/Login.do", filter("/Home.jsp", scheme, null));
		assertEquals("redirect " + scheme + "://localhost:" + port + "/Home.jsp", filter("/Home.jsp", other, "someone"));
		assertEquals("through", filter("/Home.jsp", scheme, "someone"));
	}
}
