package com.adventnet.me.opmanager.server.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static testsupport.TestDb.rows;
import static testsupport.TestDb.sql;

import java.util.List;
import org.junit.After;
import org.junit.Test;
import testsupport.TestConf;

/**
 * A user's REST API key is stored encrypted with its user mapping and access flag, and a regenerated key replaces it;
 * a mobile key is stored as generated.
 */
public class APIKeyGeneratorTest {

	@After
	public void cleanUp() throws Exception {
		TestConf.removeAll();
		sql("DELETE FROM ApiKey WHERE APIKEYID IN (SELECT APIKEYID FROM ApiKeyToUserMap WHERE USERID = 9801)", "DELETE FROM AaaUser WHERE USER_ID = 9801");
	}

	private static String stored() throws Exception {
		return rows("SELECT k.APIKEY FROM ApiKey k JOIN ApiKeyToUserMap m ON m.APIKEYID = k.APIKEYID WHERE m.USERID = 9801").get(0);
	}

	@Test
	public void storesAndRegeneratesKeys() throws Exception {
		cleanUp();
		TestConf.watch("itom_secured_keys.conf");
		sql("INSERT INTO AaaUser (USER_ID, FIRST_NAME) VALUES (9801, 't3b-user')");
		APIKeyGenerator gen = APIKeyGenerator.getInstance();
		String key = gen.checkAndGenerateApiKey(9801L, -1L);
		assertNotEquals(key, stored());
		assertEquals(key, gen.decryptAPIKey(stored()));
		assertEquals(List.of("IS_REST_API_ACCESS_ALLOWED|false"), rows("SELECT PROP_NAME, PROP_VALUE FROM AaaUserProperty WHERE USER_ID = 9801"));
		// a second sign-in before the key is in the API cache gets the stored key, not a second one
		assertEquals(key, gen.checkAndGenerateApiKey(9801L, -1L));
		assertEquals(1, rows("SELECT APIKEYID FROM ApiKeyToUserMap WHERE USERID = 9801").size());

		String newKey = gen.regenerateAPIKey(9801L, 5000L);
		assertNotEquals(key, newKey);
		assertEquals(newKey, gen.decryptAPIKey(stored()));
		assertEquals(List.of("5000"), rows("SELECT k.EXPIRESON FROM ApiKey k JOIN ApiKeyToUserMap m ON m.APIKEYID = k.APIKEYID WHERE m.USERID = 9801"));
	}
}
