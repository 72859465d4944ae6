// Stand-in for the persistence platform's patch installer utilities (com.adventnet.persistence.UpdateManagerUtil):
// the server's home directory, and the share log-in/log-out ("net use ...") run before the files of a failover peer
// are reached. The command is run as given by the operating system; its exit code is logged and returned.
package com.adventnet.persistence;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

public class UpdateManagerUtil {
	private static final Logger LOGGER = Logger.getLogger(UpdateManagerUtil.class.getName());

	private UpdateManagerUtil() {
	}

	/** The home directory of the server (server.home, else the working directory). */
	public static String getServerDir() {
		return new File(System.getProperty("server.home", ".")).getAbsolutePath();
	}

	/** Runs the share command (its words split at blanks) and returns its exit code; -1 when it could not run. */
	public static int executeNetUseCommand(String command) {
		if (command == null || command.trim().isEmpty()) {
			return -1;
		}
		try {
			Process p = new ProcessBuilder(command.trim().split("\\s+")).redirectErrorStream(true).start();
			p.getInputStream().transferTo(java.io.OutputStream.nullOutputStream());
			int code = p.waitFor();
			LOGGER.log(Level.INFO, "Share command {0} ended with {1}", new Object[] {command.trim().split("\\s+")[0], code});
			return code;
		} catch (java.io.IOException e) {
			LOGGER.log(Level.WARNING, "Share command could not run: " + e.getMessage());
			return -1;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return -1;
		}
	}
}
