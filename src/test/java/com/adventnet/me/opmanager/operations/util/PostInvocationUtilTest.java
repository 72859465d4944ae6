/*
 * Runs two database-server checks against the PostgreSQL instance that RelationalAPI connects to.
 * The first test points a SQL Server JDBC URL at PostgreSQL's own port. The handshake fails, so
 * isDBinRunningState returns Properties with no connection but with the driver's message and code.
 * The second test builds a sys schema inside one transaction: a DATABASEPROPERTYEX function plus
 * sys.objects and sys.columns tables shaped like the SQL Server catalog. It then checks
 * isDatabaseCollationChanged against those tables, and a rollback removes all of it.
 */
package com.adventnet.me.opmanager.operations.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.adventnet.db.api.RelationalAPI;

import java.net.URI;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Properties;

import org.junit.Test;

/**
 * The patch checks on the database server, run against the local PostgreSQL: a server that does not
 * answer as SQL Server gives no connection but the driver's message; the collation check compares the
 * catalog's collations (a SQL Server catalog is made in an open transaction that is rolled back).
 */
public class PostInvocationUtilTest {

	@Test
	public void serverThatIsNotSqlServerGivesTheDriversMessage() throws Exception {
		URI pg;
		try (Connection c = RelationalAPI.getInstance().getConnection()) {
			pg = URI.create(c.getMetaData().getURL().substring("jdbc:".length()));
		}
		// loginTimeout=5 caps the wait at five seconds when the server does not answer as SQL
		// Server.
		Properties result = PostInvocationUtil.getInstance().isDBinRunningState("jdbc:sqlserver://127.0.0.1:" + pg.getPort() + ";databaseName=OpManagerDB;loginTimeout=5;encrypt=false", "sa", "none");
		assertNull(result.get("connection"));
		assertNotNull(result.getProperty("sqlErrorMsg"));
		assertNotNull(result.get("sqlErrorCode"));
	}

	@Test
	public void databaseCollationChangedUnderTheTablesIsSeen() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection()) {
			boolean autoCommit = c.getAutoCommit();
			// With autocommit off, every CREATE and INSERT stays in one transaction. PostgreSQL
			// rolls back DDL too, so the finally block leaves no sys schema behind.
			c.setAutoCommit(false);
			try (Statement st = c.createStatement()) {
				st.execute("CREATE SCHEMA sys");
				// SET LOCAL lasts only until the transaction ends, and while it lasts, unqualified
				// names resolve to the sys objects first.
				st.execute("SET LOCAL search_path TO sys, public");
				st.execute("CREATE FUNCTION sys.DATABASEPROPERTYEX(db text, prop text) RETURNS text LANGUAGE sql AS "
						+ "$$ SELECT CASE WHEN db = 'master' THEN 'SQL_Latin1_General_CP1_CI_AS' WHEN db = 'OpManagerDB' THEN 'Latin1_General_CS_AS' END $$");
				st.execute("CREATE TABLE sys.objects (object_id int, type text, name text)");
				st.execute("CREATE TABLE sys.columns (object_id int, name text, collation_name text)");
				st.execute("INSERT INTO sys.objects VALUES (7, 'U', 'PolledData'), (8, 'U', 'Other')");
				st.execute("INSERT INTO sys.columns VALUES (7, 'NAME', 'SQL_Latin1_General_CP1_CI_AS'), (8, 'NAME', 'Latin1_General_CS_AS')");

				PostInvocationUtil util = PostInvocationUtil.getInstance();
				// For OpManagerDB the function returns Latin1_General_CS_AS while PolledData's
				// NAME column has SQL_Latin1_General_CP1_CI_AS, so a change is reported. For
				// master the function returns that column's collation, and the result is false.
				assertTrue(util.isDatabaseCollationChanged(c, "OpManagerDB"));
				assertFalse(util.isDatabaseCollationChanged(c, "master"));
				// Once PolledData's column carries OpManagerDB's collation, no change is reported.
				st.execute("UPDATE sys.columns SET collation_name = 'Latin1_General_CS_AS' WHERE object_id = 7");
				assertFalse(util.isDatabaseCollationChanged(c, "OpManagerDB"));
			} finally {
				// Autocommit is restored after the rollback so the connection goes back in the
				// state it came in.
				c.rollback();
				c.setAutoCommit(autoCommit);
			}
		}
	}
}
