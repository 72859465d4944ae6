// Stand-in for the persistence platform's stand-alone access (com.adventnet.persistence.StandAlonePersistence): lets a
// command-line tool open the database outside the running server, through the same settings and schema as the start.
package com.adventnet.persistence;

import com.adventnet.db.api.RelationalAPI;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

public class StandAlonePersistence {
	private static final Logger LOGGER = Logger.getLogger(StandAlonePersistence.class.getName());

	/** The installation directory (server.home); the database settings are read from its conf directory. */
	protected String serverHome = System.getProperty("server.home");

	/** Connects to the database of serverHome/conf/database_params.conf (else the shipped settings) and creates the schema. */
	public void startDB() throws Exception {
		PersistenceInitializer.initialize(serverHome == null ? null : serverHome + File.separator + "conf");
	}

	public void stopDB() throws Exception {
		PersistenceInitializer.stopDB();
	}

	public void loadModule(String moduleName) throws Exception {
		PersistenceInitializer.loadModule(moduleName);
	}

	/** Logs how far each server of the installation has started (ServerStatus), so the tool's log tells whether a server is running. */
	public void populateServerStatus() throws Exception {
		try (Connection con = RelationalAPI.getInstance().getConnection();
				Statement st = con.createStatement();
				ResultSet rs = st.executeQuery("SELECT SERVERNAME, STATUS FROM ServerStatus")) {
			while (rs.next()) {
				LOGGER.log(Level.INFO, "Server {0} status {1}", new Object[] {rs.getString(1), rs.getInt(2)});
			}
		}
	}
}
