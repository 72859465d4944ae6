// Stand-in for the server platform's failover settings (com.zoho.mickey.ha.HAConfig): this node's
// address, "ipaddr" of conf/itom_fos.conf under server.home.
package com.zoho.mickey.ha;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class HAConfig {
	private final Properties props = new Properties();

	HAConfig() throws IOException {
		File conf = new File(System.getProperty("server.home", "."), "conf" + File.separator + "itom_fos.conf");
		if (conf.isFile()) {
			try (InputStream in = new FileInputStream(conf)) {
				props.load(in);
			}
		}
	}

	public String ipaddr() {
		return props.getProperty("ipaddr");
	}
}
