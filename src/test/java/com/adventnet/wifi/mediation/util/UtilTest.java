/*
 * Checks that Util.getHomeDir strips the class resource path and its classes directory from a file
 * URL whose install path holds a space.
 */
package com.adventnet.wifi.mediation.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.net.URL;

import org.junit.Test;

public class UtilTest {

	@Test
	public void findsTheHomeOfAnInstallPathWithASpace() throws Exception {
		String resname = "com/adventnet/wifi/mediation/util/Util.class";
		// toURI writes the space as %20, so the expected plain path shows that getHomeDir decodes
		// it.
		URL url = new File("/opt/wifi app/lib/classes/" + resname).toURI().toURL();

		assertEquals("/opt/wifi app/lib", Util.getHomeDir(url, resname));
	}
}
