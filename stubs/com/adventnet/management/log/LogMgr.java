// Stand-in for the management framework's log manager (com.adventnet.management.log.LogMgr): hands out
// the log user of a name. init reads the logging settings file (lines name=level, e.g. FOSLOGS=3)
// relative to the root directory; a name it does not list gets level 3.
package com.adventnet.management.log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

public class LogMgr {
	private static final Map<String, LogUser> USERS = new ConcurrentHashMap<>();
	private static final Properties LEVELS = new Properties();

	private LogMgr() {
	}

	public static synchronized void init(String rootDir, String confFile) throws IOException {
		File conf = new File(confFile);
		if (!conf.isAbsolute() && rootDir != null) {
			conf = new File(rootDir, confFile);
		}
		if (conf.isFile()) {
			try (InputStream in = new FileInputStream(conf)) {
				LEVELS.load(in);
			}
			USERS.clear();
		}
	}

	public static LogUser getLogUser(String name) {
		return USERS.computeIfAbsent(name, n -> new DefaultLogUser(n, level(n), null));
	}

	private static int level(String name) {
		try {
			return Integer.parseInt(LEVELS.getProperty(name, "3").trim());
		} catch (NumberFormatException e) {
			return 3;
		}
	}
}
