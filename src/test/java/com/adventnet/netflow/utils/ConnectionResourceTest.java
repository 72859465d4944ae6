/*
 * Builds a temporary server home holding the database settings resource and points server.home at
 * it while ConnectionResource reads it. It then checks the returned vector: database kind at index
 * 0, JDBC URL at 1 and driver class at 2. The user and password at 3 and 4 must open a connection
 * that passes isValid.
 */
package com.adventnet.netflow.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Vector;
import org.junit.Test;

/** The database settings of the installation (conf/database_params.conf) give the kind of database and what opens a connection to it. */
public class ConnectionResourceTest {

	@Test
	public void settingsOfTheInstallationOpenAConnection() throws Exception {
		Path home = Files.createTempDirectory("connres");
		Files.createDirectories(home.resolve("conf"));
		try (InputStream in = getClass().getClassLoader().getResourceAsStream("conf/database_params.conf")) {
			Files.copy(in, home.resolve("conf/database_params.conf"), StandardCopyOption.REPLACE_EXISTING);
		}
		// The previous server.home value is restored in the finally block, or cleared if there was
		// none, so later tests see the property unchanged.
		String saved = System.getProperty("server.home");
		System.setProperty("server.home", home.toString());
		Vector<?> info;
		try {
			info = ConnectionResource.getInstance().getConnection();
		} finally {
			if (saved == null) {
				System.clearProperty("server.home");
			} else {
				System.setProperty("server.home", saved);
			}
		}
		assertEquals("postgres", info.get(0));
		assertTrue(((String) info.get(1)).startsWith("jdbc:postgresql://localhost"));
		assertEquals("org.postgresql.Driver", info.get(2));
		try (Connection c = DriverManager.getConnection((String) info.get(1), (String) info.get(3), (String) info.get(4))) {
			assertTrue(c.isValid(5));
		}
	}
}
