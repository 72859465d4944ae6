/*
 * Calls ITOMSecurityProvider.authorize directly, using an ActionRule in apiKey mode and a proxy
 * request. The user behind the calls has fixed id 990002 in the database and is cached under
 * secTestKey. refusal builds and initializes a fresh provider for each call and reports null when
 * authorize returns, or the IAMSecurityException error code otherwise. The four cases expect
 * URL_INVALID, AUTHENTICATION_FAILURE, PATTERN_NOT_MATCHED and a pass. cleanUp clears the API
 * thread local and the current-user details on this thread, then deletes the user row.
 */
package com.adventnet.me.itom.framework.security;

import static org.junit.Assert.assertEquals;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.iam.security.ActionRule;
import com.adventnet.iam.security.IAMSecurityException;
import com.adventnet.me.itom.framework.usermgmnt.CurrentUserDetails;
import com.adventnet.me.opmanager.server.cache.ITOMCacheUtil;
import com.adventnet.me.opmanager.server.util.APIThreadLocal;
import com.adventnet.me.opmanager.server.util.OpManagerAPICache;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.junit.After;
import org.junit.Test;

/**
 * A REST API call is refused when its operation is not served, when its API key is unknown, and
 * when a parameter carries script; a known key with plain parameters passes.
 */
public class ITOMSecurityProviderTest {

	@After
	public void cleanUp() throws Exception {
		APIThreadLocal.remove();
		CurrentUserDetails.removeCurrentUser();
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			st.execute("DELETE FROM AaaUser WHERE USER_ID = 990002");
		}
	}

	@Test
	public void apiCallsAreCheckedBeforeTheHandlerRuns() throws Exception {
		// a server always has its administrator
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			// Deleting first frees the fixed id even after a run that stopped before cleanUp.
			st.execute("DELETE FROM AaaUser WHERE USER_ID = 990002");
			st.execute("INSERT INTO AaaUser (USER_ID, FIRST_NAME) VALUES (990002, 'sec-op')");
			st.execute("INSERT INTO AaaLogin (LOGIN_ID, USER_ID, NAME) VALUES (990002, 990002, 'sec-op')");
		}
		OpManagerAPICache user = new OpManagerAPICache();
		user.setUserId(990002L);
		user.setUserName("sec-op");
		user.setAPIKey("secTestKey");
		user.setRestAPIAccessStatus(true);
		// apicache maps the key to the user and userIdcache maps the id to the same object.
		ITOMCacheUtil.getInstance().put("apicache", "secTestKey", user);
		ITOMCacheUtil.getInstance().put("userIdcache", 990002L, user);

		// The key here is valid, so the refusal comes from the operation name alone.
		assertEquals("URL_INVALID", refusal("/api/json/zia/noSuchOperation", Map.of("apiKey", "secTestKey")));
		// A served operation with a key that is absent from apicache is refused as
		// AUTHENTICATION_FAILURE.
		assertEquals("AUTHENTICATION_FAILURE", refusal("/api/json/zia/getZiaInsights", Map.of("apiKey", "unknownKey", "pollId", "1")));
		// Script markup in pollId fails the parameter pattern, although the key is valid.
		assertEquals("PATTERN_NOT_MATCHED", refusal("/api/json/zia/getZiaInsights", Map.of("apiKey", "secTestKey", "pollId", "<script>alert(1)</script>")));
		// A numeric pollId and a JSON object in filter both pass, so authorize returns and refusal
		// gives null.
		assertEquals(null, refusal("/api/json/zia/getZiaInsights", Map.of("apiKey", "secTestKey", "pollId", "1", "filter", "{\"a\":\"b\"}")));
	}

	private static String refusal(String uri, Map<String, String> params) {
		ITOMSecurityProvider provider = new ITOMSecurityProvider();
		provider.init(null);
		try {
			provider.authorize(request(uri, params), null, new ActionRule(Map.of("authMode", "apiKey"), false));
			return null;
		} catch (IAMSecurityException e) {
			return e.getErrorCode();
		}
	}

	/**
	 * All four parameter methods answer from the same params map, so they never disagree;
	 * getParameterValues and getParameterMap wrap each value in a one-element array, and
	 * getParameterValues gives null for a missing name. Request and session attributes live in
	 * separate mutable maps, so values set during authorize can be read back. Every other method
	 * returns null.
	 */
	private static HttpServletRequest request(String uri, Map<String, String> params) {
		Map<String, Object> attributes = new HashMap<String, Object>();
		Map<String, Object> sessionAttributes = new HashMap<String, Object>();
		attributes.put("ZSEC_REQUEST_PATH", uri);
		HttpSession session = (HttpSession) Proxy.newProxyInstance(HttpSession.class.getClassLoader(), new Class[] { HttpSession.class }, (p, m, a) -> {
			switch (m.getName()) {
			case "getAttribute":
				return sessionAttributes.get(a[0]);
			case "setAttribute":
				sessionAttributes.put((String) a[0], a[1]);
				return null;
			default:
				return null;
			}
		});
		return (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(), new Class[] { HttpServletRequest.class }, (p, m, a) -> {
			switch (m.getName()) {
			case "getRequestURI":
				return uri;
			case "getContextPath":
				return "";
			case "getRemoteAddr":
				return "127.0.0.1";
			case "getParameter":
				return params.get(a[0]);
			case "getParameterValues":
				return params.containsKey(a[0]) ? new String[] { params.get(a[0]) } : null;
			case "getParameterNames":
				return Collections.enumeration(params.keySet());
			case "getParameterMap":
				Map<String, String[]> map = new HashMap<String, String[]>();
				params.forEach((k, v) -> map.put(k, new String[] { v }));
				return map;
			case "getAttribute":
				return attributes.get(a[0]);
			case "setAttribute":
				attributes.put((String) a[0], a[1]);
				return null;
			case "getSession":
				return session;
			default:
				return null;
			}
		});
	}
}
