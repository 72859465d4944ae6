// Stand-in for the server platform's FIPS-mode switch handler (com.zoho.mickey.fips.DefaultFIPSHandler):
// the platform calls preHandle before and postHandle after it moves the installation to FIPS mode. It
// gives subclasses the installation directory (server.home), the database settings of its
// conf/database_params.conf, and the change of a PostgreSQL login's password to the SCRAM-SHA-256
// hashing that FIPS mode needs.
package com.zoho.mickey.fips;

import com.adventnet.db.api.RelationalAPI;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;

public class DefaultFIPSHandler {
	/** The installation directory (server.home, else the working directory). */
	protected String serverHome = System.getProperty("server.home", System.getProperty("user.dir"));

	/** The settings of serverHome/conf/database_params.conf (else of the settings file on the class path). */
	protected Properties dbProps = new Properties();

	public DefaultFIPSHandler() throws Exception {
		File params = new File(serverHome, "conf" + File.separator + RelationalAPI.PARAMS_FILE);
		try (InputStream in = params.isFile() ? new FileInputStream(params)
				: DefaultFIPSHandler.class.getClassLoader().getResourceAsStream("conf/" + RelationalAPI.PARAMS_FILE)) {
			if (in == null) {
				throw new IllegalStateException("conf/" + RelationalAPI.PARAMS_FILE + " is missing");
			}
			dbProps.load(in);
		}
	}

	public void preHandle() {
	}

	public void postHandle() {
	}

	/**
	 * Stores the login's password again hashed with SCRAM-SHA-256 (PostgreSQL keeps an MD5 hash
	 * otherwise, which FIPS mode refuses). The statement is quoted by the server (format %I, %L).
	 */
	protected void modifyPostgresUserAlgorithm(String userName, String password) throws Exception {
		if (userName == null || password == null) {
			throw new IllegalArgumentException("No PostgreSQL login given");
		}
		try (Connection con = RelationalAPI.getInstance().getConnection()) {
			try (Statement st = con.createStatement()) {
				st.execute("SET password_encryption = 'scram-sha-256'");
			}
			String alter;
			try (PreparedStatement ps = con.prepareStatement("SELECT format('ALTER ROLE %I WITH PASSWORD %L', ?::text, ?::text)")) {
				ps.setString(1, userName);
				ps.setString(2, password);
				try (ResultSet rs = ps.executeQuery()) {
					rs.next();
					alter = rs.getString(1);
				}
			}
			try (Statement st = con.createStatement()) {
				st.execute(alter);
			}
		}
	}
}
