package com.adventnet.me.opmanager.server.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static testsupport.TestDb.sql;

import com.adventnet.me.opmanager.server.api.APIKeyGenerator;
import com.adventnet.me.opmanager.server.cache.ITOMCacheUtil;

import org.junit.After;
import org.junit.Test;

/**
 * The API cache holds, under each stored API key (and the user's mobile key), the user the key maps to with the
 * service of the user's account; the key, login, account, service and mobile key rows are related by the joins of
 * the cache's query.
 */
public class UserCacheUtilTest {

	@After
	public void cleanUp() throws Exception {
		sql("DELETE FROM ApiKey WHERE APIKEYID = 9851", "DELETE FROM AaaUser WHERE USER_ID = 9851", "DELETE FROM AaaService WHERE SERVICE_ID = 9851");
	}

	@Test
	public void apiKeyGivesItsUser() throws Exception {
		cleanUp();
		String stored = APIKeyGenerator.getInstance().encryptAPIKey("ucu-key-1");
		sql("INSERT INTO AaaUser (USER_ID, FIRST_NAME) VALUES (9851, 'ucu-ann')",
				"INSERT INTO AaaLogin (LOGIN_ID, USER_ID, NAME) VALUES (9851, 9851, 'ucu-ann')",
				"INSERT INTO AaaService (SERVICE_ID, NAME) VALUES (9851, 'ucu-service')",
				"INSERT INTO AaaAccount (ACCOUNT_ID, LOGIN_ID, SERVICE_ID, CREATEDTIME) VALUES (9851, 9851, 9851, 1234)",
				"INSERT INTO MobileApiKey (USER_ID, APIKEY) VALUES (9851, 'ucu-mobile-key')",
				"INSERT INTO AaaUserProperty (USER_ID, PROP_NAME, PROP_VALUE) VALUES (9851, 'IS_REST_API_ACCESS_ALLOWED', 'true')",
				"INSERT INTO ApiKey (APIKEYID, APIKEY) VALUES (9851, '" + stored + "')",
				"INSERT INTO ApiKeyToUserMap (APIKEYID, USERID) VALUES (9851, 9851)");

		UserCacheUtil.getInstance().loadOpManagerAPICache();

		OpManagerAPICache cache = (OpManagerAPICache) ITOMCacheUtil.getInstance().get("apicache", "ucu-key-1");
		assertEquals("ucu-ann", cache.getUserName());
		assertEquals(Long.valueOf(9851), cache.getUserId());
		assertEquals("ucu-service", cache.getServiceName());
		assertEquals(1234, cache.getCreatedTime());
		assertEquals(true, cache.isRestAPIAccessEnabled());
		assertEquals("ucu-mobile-key", cache.getMobileApiKey());
		assertSame(cache, ITOMCacheUtil.getInstance().get("apicache", "ucu-mobile-key"));
	}
}
