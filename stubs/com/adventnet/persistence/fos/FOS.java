// Stand-in for the persistence platform's older failover processor (com.adventnet.persistence.fos.FOS), which the
// patches replace by com.zoho.mickey.ha.HAImpl: it is the same processor over the same FOSNodeDetails rows and the same
// settings (conf/itom_fos.conf), and it is on when conf/module-startstop-processors.xml under server.home lists it.
package com.adventnet.persistence.fos;

import com.zoho.mickey.ha.HAConfig;
import com.zoho.mickey.ha.HAImpl;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FOS extends HAImpl {
	public static boolean isEnabled() throws Exception {
		File xml = new File(System.getProperty("server.home", "."), "conf" + File.separator + "module-startstop-processors.xml");
		return xml.isFile() && new String(Files.readAllBytes(xml.toPath()), StandardCharsets.UTF_8).contains("\"" + FOS.class.getName() + "\"");
	}

	/**
	 * Whether this node may serve on its own: no other node of the pair is serving. A failure to read the nodes
	 * is thrown unchecked.
	 */
	public static boolean standAloneMasterHealthCheck() {
		try {
			return HAImpl.standAloneMasterHealthCheck();
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	/** This node's failover settings (read by initialize). */
	public HAConfig getFOSConfig() {
		return getHAConfig();
	}
}
