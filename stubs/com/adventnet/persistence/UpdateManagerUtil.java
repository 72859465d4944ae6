// Stand-in for the persistence platform's patch installer utilities (com.adventnet.persistence.UpdateManagerUtil):
// the server's home directory, the patch's backup directory, the database opened for the install and the status of this
// server in it (ServerStatus), the version of the bundled PostgreSQL, and the share log-in/log-out ("net use ...") run
// before the files of a failover peer are reached. The command is run as given by the operating system; its exit code is logged and returned.
package com.adventnet.persistence;

import java.io.File;
import java.net.InetAddress;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Properties;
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

	/** Opens the database for the patch's install (the settings of the server's conf directory); the tables are created. */
	public static void initializeForInstall(Properties props) throws Exception {
		com.adventnet.db.api.RelationalAPI.initialize(getServerDir() + File.separator + "conf");
	}

	/** Sets the status of this server (its host name) in ServerStatus, adding its row when it has none. */
	public static void updateStatus(int status) throws Exception {
		String name = InetAddress.getLocalHost().getHostName();
		try (Connection c = com.adventnet.db.api.RelationalAPI.getInstance().getConnection()) {
			int n;
			try (PreparedStatement ps = c.prepareStatement("UPDATE ServerStatus SET STATUS = ? WHERE SERVERNAME = ?")) {
				ps.setInt(1, status);
				ps.setString(2, name);
				n = ps.executeUpdate();
			}
			if (n == 0) {
				try (PreparedStatement ps = c.prepareStatement("INSERT INTO ServerStatus (SERVERNAME, STATUS) VALUES (?, ?)")) {
					ps.setString(1, name);
					ps.setInt(2, status);
					ps.executeUpdate();
				}
			}
		}
	}

	/** What "postgres --version" of the database home's bin prints. */
	public static String getPostgresVersion(String dbHome) throws Exception {
		return com.adventnet.tools.update.UpdateManagerUtil.getPostgresVersion(dbHome);
	}

	/**
	 * The directory, relative to the server's home, where the patch being installed keeps the files it replaces:
	 * the backUpDir system property that the patch's steps set (Patch/&lt;patch version&gt;/&lt;context&gt;).
	 */
	public static String getBackUpDir() {
		return System.getProperty("backUpDir", "Patch");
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
