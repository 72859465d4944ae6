/*
 * Stand-in for the cipher of the wireless mediation's encrypted templates. The project hides those
 * templates from a reader and their decoding is not written here: decrypt always refuses, so only
 * plain templates load (Util.getRootElement with isEncrypted false).
 */
package com.adventnet.wifi.mediation.util;

class DesCipher
{
	private final String algorithm;

	DesCipher(String algorithm)
	{
		this.algorithm = algorithm;
	}

	String decrypt(String cipherText) throws Exception
	{
		throw new UnsupportedOperationException(algorithm + " encrypted templates are not decoded in this build");
	}
}
