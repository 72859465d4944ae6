// Stand-in for the platform's encryption agent (com.zoho.ear.encryptagent.EncryptAgent): encrypt gives
// Base64 of a random 12-byte IV and the AES-GCM cipher text of the text under the key SHA-256(key).
package com.zoho.ear.encryptagent;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptAgent {
	private static final EncryptAgent INSTANCE = new EncryptAgent();
	private final SecureRandom random = new SecureRandom();

	private EncryptAgent() {
	}

	public static EncryptAgent getInstance() {
		return INSTANCE;
	}

	public String encrypt(String key, String text) throws Exception {
		byte[] iv = new byte[12];
		random.nextBytes(iv);
		Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
		c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8)), "AES"),
				new GCMParameterSpec(128, iv));
		byte[] cipherText = c.doFinal(text.getBytes(StandardCharsets.UTF_8));
		byte[] out = new byte[iv.length + cipherText.length];
		System.arraycopy(iv, 0, out, 0, iv.length);
		System.arraycopy(cipherText, 0, out, iv.length, cipherText.length);
		return Base64.getEncoder().encodeToString(out);
	}
}
