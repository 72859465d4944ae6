// Stand-in for the platform's secret decryption (com.zoho.framework.utils.crypto.CryptoUtil): a secret is
// Base64 of a 12-byte IV followed by AES-GCM cipher text, under the key SHA-256(crypt tag). Without a
// tag the installation's tag is taken, the system property CryptTag. The mode argument names the
// platform's cipher generation; 2 is the one this stand-in knows.
package com.zoho.framework.utils.crypto;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtil {
	private CryptoUtil() {
	}

	public static String decrypt(String secret, int mode) throws Exception {
		String tag = System.getProperty("CryptTag");
		if (tag == null) {
			throw new IllegalStateException("No CryptTag is set for this installation");
		}
		return decrypt(secret, mode, tag);
	}

	public static String decrypt(String secret, int mode, String cryptTag) throws Exception {
		if (mode != 2) {
			throw new IllegalArgumentException("Unknown cipher mode " + mode);
		}
		byte[] data = Base64.getDecoder().decode(secret);
		Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
		c.init(Cipher.DECRYPT_MODE, key(cryptTag), new GCMParameterSpec(128, Arrays.copyOf(data, 12)));
		return new String(c.doFinal(data, 12, data.length - 12), StandardCharsets.UTF_8);
	}

	static SecretKeySpec key(String cryptTag) throws Exception {
		return new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(cryptTag.getBytes(StandardCharsets.UTF_8)), "AES");
	}
}
