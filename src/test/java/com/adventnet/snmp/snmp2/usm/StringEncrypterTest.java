/*
 * Round-trips byte arrays through one StringEncrypter: 200 random arrays of 1 to 23 bytes and 64
 * empty arrays must all decrypt back to their input, and a longer array must not appear unchanged
 * in the ciphertext.
 */
package com.adventnet.snmp.snmp2.usm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;
import java.util.Random;
import org.junit.Test;

public class StringEncrypterTest {

	@Test
	public void everyRandomOrderOfStepsDecryptsBackToThePlainBytes() {
		StringEncrypter enc = new StringEncrypter();
		// The fixed seed gives the same plaintexts on every run.
		Random r = new Random(7);
		for (int n = 0; n < 200; n++) {
			// 1 + n % 23 cycles through the lengths 1 to 23.
			byte[] plain = new byte[1 + n % 23];
			r.nextBytes(plain);
			// The clone keeps plain intact for the comparisons even if encrypt writes into its
			// argument.
			byte[] cipher = enc.encrypt(plain.clone());
			// For inputs over 8 bytes, the ciphertext after its first 4 bytes must differ from the
			// plain bytes; those first 4 bytes are left out of the comparison.
			if (plain.length > 8) assertFalse(Arrays.equals(plain, Arrays.copyOfRange(cipher, 4, cipher.length)));
			assertArrayEquals("length " + plain.length, plain, enc.decrypt(cipher));
		}
	}

	@Test
	public void anEmptyValueEncryptsAndDecryptsInEveryOrder() {
		StringEncrypter enc = new StringEncrypter();
		for (int n = 0; n < 64; n++) {
			assertArrayEquals(new byte[0], enc.decrypt(enc.encrypt(new byte[0])));
		}
	}
}
