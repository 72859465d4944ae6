// Stand-in for the persistence platform's start-up (com.adventnet.persistence.PersistenceInitializer): reads the
// database settings (conf/database_params.conf), connects to PostgreSQL and creates the tables of conf/schema.sql.
// The database server itself runs outside the program (see the README), so there is none to start or stop here.
package com.adventnet.persistence;

import com.adventnet.db.api.RelationalAPI;
import java.util.logging.Logger;

public final class PersistenceInitializer {
	private static final Logger LOGGER = Logger.getLogger(PersistenceInitializer.class.getName());

	private PersistenceInitializer() {
	}

	/** Connects to the database of confDir/database_params.conf (else the settings file on the class path) and creates the schema. */
	public static void initialize(String confDir) throws Exception {
		RelationalAPI.initialize(confDir);
	}

	public static void loadDBParams() {
		RelationalAPI.getInstance();
	}

	public static void loadPersistenceConfigurations() {
		RelationalAPI.getInstance();
	}

	/** A value of the database settings file (DBName, StartDBServer, url, ...), null where it has none. */
	public static String getConfigurationValue(String name) {
		return RelationalAPI.getInstance().getParameter(name);
	}

	/** True when this start created the schema in an empty database. */
	public static boolean isColdStart() {
		RelationalAPI api = RelationalAPI.getInstance();
		try {
			api.getConnection().close();
		} catch (java.sql.SQLException e) {
			throw new IllegalStateException("Cannot connect to the database: " + e.getMessage(), e);
		}
		return api.isColdStart();
	}

	/** All modules' tables are in the one schema file, created on the first connection; this makes sure it was. */
	public static void loadModule(String moduleName) throws Exception {
		RelationalAPI.getInstance().getConnection().close();
	}

	/** The PostgreSQL server is not the program's own (StartDBServer=false): nothing is stopped. */
	public static void stopDB() {
		LOGGER.info("The database server runs outside the program; it is left running");
	}
}
