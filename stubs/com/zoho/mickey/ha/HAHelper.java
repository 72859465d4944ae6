// Stand-in for the server platform's failover switch (com.zoho.mickey.ha.HAHelper): failover is on when
// conf/module-startstop-processors.xml under server.home lists the HA processor (com.zoho.mickey.ha.HAImpl).
package com.zoho.mickey.ha;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class HAHelper {
	private HAHelper() {
	}

	public static boolean isHAEnabled() {
		File xml = new File(System.getProperty("server.home", "."), "conf" + File.separator + "module-startstop-processors.xml");
		try {
			return xml.isFile() && new String(Files.readAllBytes(xml.toPath()), StandardCharsets.UTF_8).contains("\"" + HAImpl.class.getName() + "\"");
		} catch (java.io.IOException e) {
			// A processors file that cannot be read registers no failover processor.
			return false;
		}
	}
}
