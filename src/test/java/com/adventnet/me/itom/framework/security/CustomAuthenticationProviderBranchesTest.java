/*
 * Exercises each branch of CustomAuthenticationProvider.isAuthenticated with proxy requests and
 * responses. The user behind them is cached under the key branchKey990004 in apicache and under id
 * 990004 in userIdcache. The request proxy reads headers from a mutable map, which the test edits
 * between calls, and records setAttribute into attributes. Every response writes into body, so the
 * JSON of a refusal can be parsed after the call. cleanUp resets NmsUtil.isRMMCentral and removes
 * both cache entries, since they are shared state that other tests also see.
 */
package com.adventnet.me.itom.framework.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.adventnet.me.opmanager.server.cache.ITOMCacheUtil;
import com.adventnet.me.opmanager.server.util.OpManagerAPICache;
import com.adventnet.nms.util.NmsUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.security.Principal;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

/**
 * The branches of isAuthenticated: a session principal wins and is tagged as password login; of the
 * keys eeAuthKey comes before apikey; an unknown key is refused with the API error 5000; with no key
 * the RMM header counts only on an RMM central.
 */
public class CustomAuthenticationProviderBranchesTest {

	/**
	 * Filled by the request proxy's setAttribute, so the test can read what the provider tagged on
	 * the request.
	 */
	private final Map<String, Object> attributes = new HashMap<>();
	/**
	 * Shared by every response, so output from all calls accumulates in one buffer.
	 */
	private final StringWriter body = new StringWriter();

	@After
	public void cleanUp() {
		NmsUtil.isRMMCentral = false;
		ITOMCacheUtil.getInstance().removeAndReturn("apicache", "branchKey990004");
		ITOMCacheUtil.getInstance().removeAndReturn("userIdcache", 990004L);
	}

	@Test
	public void principalKeysAndRmmHeader() throws Exception {
		OpManagerAPICache user = new OpManagerAPICache();
		user.setUserId(990004L);
		user.setUserName("branch-op");
		ITOMCacheUtil.getInstance().put("apicache", "branchKey990004", user);
		ITOMCacheUtil.getInstance().put("userIdcache", 990004L, user);
		CustomAuthenticationProvider provider = new CustomAuthenticationProvider();

		Map<String, String> headers = new HashMap<>();
		headers.put("apikey", "unknownKey");
		// The principal wins even though apikey holds a key no cache knows, and the request is
		// tagged with ZSEC_AUTH_TYPE set to password.
		assertTrue(provider.isAuthenticated(request(headers, () -> "admin"), response()));
		assertEquals("password", attributes.get("ZSEC_AUTH_TYPE"));

		// The headers now carry a valid eeAuthKey alongside the unknown apikey; success shows that
		// eeAuthKey is read first.
		headers.put("eeAuthKey", "branchKey990004");
		assertTrue(provider.isAuthenticated(request(headers, null), response()));

		headers.remove("eeAuthKey");
		// Only the unknown apikey is left, so the call fails and the error code written to body is
		// 5000.
		assertFalse(provider.isAuthenticated(request(headers, null), response()));
		assertEquals(5000, new JSONObject(body.toString()).getJSONObject("error").getInt("code"));

		headers.clear();
		headers.put("RMM-Authorization", "branchKey990004");
		// With no key headers, the RMM header holding a valid key is refused while isRMMCentral is
		// false and accepted once it is true; an unknown key in it is refused either way.
		assertFalse(provider.isAuthenticated(request(headers, null), response()));
		NmsUtil.isRMMCentral = true;
		assertTrue(provider.isAuthenticated(request(headers, null), response()));
		headers.put("RMM-Authorization", "unknownKey");
		assertFalse(provider.isAuthenticated(request(headers, null), response()));
	}

	/**
	 * A null principal stands for a request with no session login; every method not listed returns
	 * null.
	 */
	private HttpServletRequest request(Map<String, String> headers, Principal principal) {
		return (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {HttpServletRequest.class}, (p, m, a) -> {
			switch (m.getName()) {
			case "getHeader":
				return headers.get(a[0]);
			case "getUserPrincipal":
				return principal;
			case "setAttribute":
				attributes.put((String) a[0], a[1]);
				return null;
			case "getRequestURI":
				return "/api/json/device/listDevices";
			default:
				return null;
			}
		});
	}

	private HttpServletResponse response() {
		// Auto-flush is on, and each call gets a fresh writer over the same body.
		PrintWriter writer = new PrintWriter(body, true);
		return (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {HttpServletResponse.class},
				(p, m, a) -> "getWriter".equals(m.getName()) ? writer : null);
	}
}
