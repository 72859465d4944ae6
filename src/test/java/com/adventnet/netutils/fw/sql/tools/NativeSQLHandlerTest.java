/*
 * Tests how NativeSQLHandler filters a NativeSQLStrings file by database. Each test writes entries
 * to a temporary XML file, parses it for "postgres" and inspects the returned map. Entries whose
 * sqlfor names the current database are kept under their sql_id, and others are dropped. A
 * stop_product flag shows up under "stopPro", and a database name the handler does not know makes
 * the parse throw.
 */
package com.adventnet.netutils.fw.sql.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.LinkedHashMap;

import org.junit.Test;

public class NativeSQLHandlerTest {

	/**
	 * Wraps the entries in the XML header and root element, writes them to a temporary file that
	 * is removed when the JVM exits, and parses it through its file URL.
	 */
	private static LinkedHashMap parse(String db, String entries) throws Exception {
		File file = File.createTempFile("nativesql", ".xml");
		file.deleteOnExit();
		Files.writeString(file.toPath(), "<?xml version=\"1.0\"?>\n<NativeSQLStrings>\n" + entries + "</NativeSQLStrings>\n");
		return new NativeSQLHandler(db).parse(file.toURI().toURL());
	}

	@Test
	public void keepsTheStatementsOfTheCurrentDatabase() throws Exception {
		// q1 is kept although it lists "Postgres" with a capital letter and alongside MSSQL. q2
		// names only mssql and is dropped.
		LinkedHashMap map = parse("postgres",
				"<NativeSQLString sql_id=\"q1\" sqlfor=\"Postgres, MSSQL\" sql_command=\"select 1\"/>\n"
				+ "<NativeSQLString sql_id=\"q2\" sqlfor=\"mssql\" sql_command=\"select top 1 x\"/>\n");
		assertTrue(map.containsKey("q1"));
		assertFalse(map.containsKey("q2"));
		assertEquals("select 1", ((LinkedHashMap) map.get("q1")).get("sql_command"));
		// With no stop_product attribute on any entry, stopPro is the string "false".
		assertEquals("false", map.get("stopPro"));
	}

	@Test
	public void anEntryMayStopTheProduct() throws Exception {
		LinkedHashMap map = parse("postgres",
				"<NativeSQLString sql_id=\"q1\" sqlfor=\"postgres\" sql_command=\"select 1\" stop_product=\"true\"/>\n");
		assertEquals("true", map.get("stopPro"));
	}

	@Test
	public void refusesAnUnknownDatabase() throws Exception {
		try {
			parse("postgres", "<NativeSQLString sql_id=\"q1\" sqlfor=\"oracle\" sql_command=\"select 1\"/>\n");
			fail("an unknown database in sqlfor must be refused");
		} catch (Exception expected) {
			// The error message must name the unknown value from sqlfor.
			assertTrue(expected.getMessage().contains("oracle"));
		}
	}
}
