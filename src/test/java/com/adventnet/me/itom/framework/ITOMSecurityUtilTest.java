package com.adventnet.me.itom.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

/**
 * Secrets encrypted under a module's key decrypt only under that key, and the module key survives a
 * reload of the secured key store.
 */
public class ITOMSecurityUtilTest {

	@Test
	public void moduleKeyDecryptsAndOtherKeysDoNot() throws Exception {
		Path home = Files.createTempDirectory("itomsec");
		String old = System.getProperty("server.home");
		System.setProperty("server.home", home.toString());
		try {
			ITOMSecurityUtil su = ITOMSecurityUtil.getInstance();
			su.loadSecuredKeys();
			String key = su.getModuleSpecificEARKey("APM_PLUGIN");
			String cipher = su.encryptWithKey(key, "apikey_token");
			assertNotEquals("apikey_token", cipher);
			assertEquals("apikey_token", su.decrypt("APM_PLUGIN", cipher));
			assertNull(su.decryptWithKey(su.getSecureRandomKey(), cipher));
			// the key is kept in the store, not made anew after a reload
			su.loadSecuredKeys();
			assertEquals(key, su.getModuleSpecificEARKey("APM_PLUGIN"));
		} finally {
			if (old == null) {
				System.clearProperty("server.home");
			} else {
				System.setProperty("server.home", old);
			}
			ITOMSecurityUtil.getInstance().loadSecuredKeys();
		}
	}
}
