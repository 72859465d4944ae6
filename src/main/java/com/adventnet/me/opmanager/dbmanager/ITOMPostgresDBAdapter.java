package com.adventnet.me.opmanager.dbmanager;

/**
 * PostgreSQL facts of the server's database. The version the server is built for is
 * "major.minor" as printed by "pg_ctl -V"; the system property itom.pgsql.expected.version sets it
 * for an installation whose PostgreSQL differs.
 */
public class ITOMPostgresDBAdapter {

	static final String DEFAULT_EXPECTED_PG_VERSION = "15.5"; //No I18N

	public static String getExpectedPGVersion() {
		return System.getProperty("itom.pgsql.expected.version", DEFAULT_EXPECTED_PG_VERSION); //No I18N
	}
}
