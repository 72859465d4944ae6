// Stand-in for the module framework's log set-up (com.adventnet.mfw.logging.LoggerUtil): initLog sends the
// java.util.logging output of a command-line tool to logs/<name>0.txt under server.home.
package com.adventnet.mfw.logging;

import java.io.File;
import java.util.logging.FileHandler;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public class LoggerUtil {
	private LoggerUtil() {
	}

	public static void initLog(String name) throws Exception {
		File dir = new File(System.getProperty("server.home", "."), "logs");
		dir.mkdirs();
		FileHandler handler = new FileHandler(new File(dir, name + "%g.txt").getPath(), 5 * 1024 * 1024, 5, true);
		handler.setFormatter(new SimpleFormatter());
		Logger.getLogger("").addHandler(handler);
	}
}
