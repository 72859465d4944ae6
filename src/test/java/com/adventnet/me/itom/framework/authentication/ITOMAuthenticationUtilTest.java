/*
 * Two users are seeded both in the AaaUser and AaaLogin tables and in the apicache and userIdcache
 * of ITOMCacheUtil. One has REST API access and one does not. ITOMAuthenticationUtil then judges
 * proxy requests with different header sets. After the accepted request, the user is read back
 * from CurrentUserDetails and APIThreadLocal. Both are thread-bound, so cleanUp clears them along
 * with the rows.
 */
package com.adventnet.me.itom.framework.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.adventnet.me.itom.framework.usermgmnt.CurrentUserDetails;
import com.adventnet.me.opmanager.server.cache.ITOMCacheUtil;
import com.adventnet.me.opmanager.server.util.APIThreadLocal;
import com.adventnet.me.opmanager.server.util.OpManagerAPICache;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.junit.After;
import org.junit.Test;

import testsupport.TestDb;

/**
 * An API request is authenticated by the key of a user whose REST API access is on; the request
 * then runs as that user. A key of a user without API access, or a key together with a central
 * server's key, is refused.
 */
public class ITOMAuthenticationUtilTest {

	@After
	public void cleanUp() throws Exception {
		// Also called at the start of the test, so thread-bound state or rows with ids 990004 and
		// 990005 left from an earlier run can't affect the inserts or the assertions.
		APIThreadLocal.remove();
		CurrentUserDetails.removeCurrentUser();
		TestDb.sql("DELETE FROM AaaLogin WHERE USER_ID IN (990004, 990005)", "DELETE FROM AaaUser WHERE USER_ID IN (990004, 990005)");
	}

	@Test
	public void apiKeyOfAUserWithApiAccessAuthenticates() throws Exception {
		cleanUp();
		TestDb.sql("INSERT INTO AaaUser (USER_ID, FIRST_NAME) VALUES (990004, 'auth-op'), (990005, 'auth-web')",
				"INSERT INTO AaaLogin (USER_ID, NAME) VALUES (990004, 'auth-op'), (990005, 'auth-web')");
		// true gives auth-op REST API access; auth-web gets none.
		user(990004L, "auth-op", "authOpKey", true);
		user(990005L, "auth-web", "authWebKey", false);

		ITOMAuthenticationUtil auth = ITOMAuthenticationUtil.getInstance();
		// In order: an uncached key, a key whose user lacks API access, a valid key sent together
		// with an eeAuthKey header, and finally the valid key alone, which is the only one
		// accepted.
		assertFalse(auth.isAuthenticatedRequest(request(Map.of("apikey", "unknownKey")), null));
		assertFalse("no REST API access", auth.isAuthenticatedRequest(request(Map.of("apikey", "authWebKey")), null));
		assertFalse(auth.isAuthenticatedRequest(request(Map.of("apikey", "authOpKey", "eeAuthKey", "x")), null));
		assertTrue(auth.isAuthenticatedRequest(request(Map.of("apikey", "authOpKey")), null));
		// the request runs as the key's user, also on a thread that served another user before
		assertEquals("auth-op", CurrentUserDetails.getCurrentUser().getUserName());
		assertEquals("990004", String.valueOf(((Map) APIThreadLocal.get()).get("USERID")));
	}

	private static void user(long id, String name, String key, boolean restApi) {
		OpManagerAPICache user = new OpManagerAPICache();
		user.setUserId(id);
		user.setUserName(name);
		user.setAPIKey(key);
		user.setRestAPIAccessStatus(restApi);
		// The same object goes into both caches, so a lookup by key and a lookup by id see the
		// same user settings.
		ITOMCacheUtil.getInstance().put("apicache", key, user);
		ITOMCacheUtil.getInstance().put("userIdcache", id, user);
	}

	/**
	 * Attributes live in a map so any value set during authentication is seen by later
	 * getAttribute calls; ZSEC_REQUEST_PATH is preset to the same path getRequestURI returns.
	 */
	private static HttpServletRequest request(Map<String, String> headers) {
		Map<String, Object> attributes = new HashMap<String, Object>();
		attributes.put("ZSEC_REQUEST_PATH", "/api/json/alarm/listAlarms");
		return (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(), new Class[] { HttpServletRequest.class }, (p, m, a) -> {
			switch (m.getName()) {
			case "getRequestURI":
				return "/api/json/alarm/listAlarms";
			case "getRemoteAddr":
				return "127.0.0.1";
			case "getHeader":
				// Headers not in the map give null, so the plain-key requests carry no eeAuthKey
				// header.
				return headers.get(a[0]);
			case "getAttribute":
				return attributes.get(a[0]);
			case "setAttribute":
				attributes.put((String) a[0], a[1]);
				return null;
			default:
				return null;
			}
		});
	}
}
