/*
 * Parses a small Oracle transaction file with OracleParser, writes the result back through
 * constructXMLNode and XMLDataWriter, and parses the written file again. Both reads must give the
 * same table name, SQL and map properties.
 */
package com.adventnet.nms.appln.oracle.datacollection.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.Test;

import com.adventnet.nms.appln.oracle.datacollection.common.model.OracleQuery;
import com.adventnet.nms.appln.oracle.datacollection.common.model.OracleQueryGroup;
import com.adventnet.nms.appln.oracle.datacollection.common.model.OracleTransaction;
import com.adventnet.nms.util.XMLDataReader;
import com.adventnet.nms.util.XMLDataWriter;

public class OracleParserTest {

	/**
	 * One transaction for table OracleSessions, with one query group holding one query; its first
	 * MAP names a threshold and its second has none.
	 */
	private static final String XML = "<ORACLE>\n"
			+ "  <TRANSACTION>\n"
			+ "    <TABLE name=\"OracleSessions\" static=\"false\"/>\n"
			+ "    <QUERY-GROUP ID=\"1\">\n"
			+ "      <QUERY sql=\"select count(*) from v$session\">\n"
			+ "        <MAP name=\"sessions\" threshold=\"SessionThreshold\"/>\n"
			+ "        <MAP name=\"waits\"/>\n"
			+ "      </QUERY>\n"
			+ "    </QUERY-GROUP>\n"
			+ "  </TRANSACTION>\n"
			+ "</ORACLE>\n";

	@Test
	public void readsTheTransactionsAndWritesThemBackAsTheyWere() throws Exception {
		File dir = Files.createTempDirectory("oracle").toFile();
		File in = new File(dir, "Oracle.xml");
		Files.writeString(in.toPath(), XML);

		OracleParser parser = new OracleParser();
		// parse returns a Vector of OracleTransaction objects, one per TRANSACTION element here.
		Vector txns = parser.parse(new XMLDataReader(in.getPath(), false).getRootNode());
		assertEquals(1, txns.size());
		OracleTransaction txn = (OracleTransaction) txns.get(0);
		assertEquals("OracleSessions", txn.getName());
		// getQueryGroup and getQuery take the element out, so the lists are read as they are.
		OracleQuery query = (OracleQuery) ((OracleQueryGroup) txn.getAllQueryGroups().get(0)).getAllQuerys().get(0);
		assertEquals("select count(*) from v$session", query.getSql());
		assertEquals("SessionThreshold", query.getMapProperty("sessions"));
		// A MAP without a threshold is read as "None".
		assertEquals("None", query.getMapProperty("waits"));

		// Written out and read again, the same transaction comes back; the missing threshold
		// stays missing rather than becoming "None" in the file.
		File out = new File(dir, "Oracle-out.xml");
		new XMLDataWriter(out.getPath(), parser.constructXMLNode(txns));
		Vector again = parser.parse(new XMLDataReader(out.getPath(), false).getRootNode());
		// getQueryGroup takes the only group out of the transaction.
		OracleQuery q2 = ((OracleTransaction) again.get(0)).getQueryGroup().getQuery();
		// After that removal the transaction has no groups left.
		assertEquals(0, ((OracleTransaction) again.get(0)).getAllQueryGroups().size());
		assertEquals("OracleSessions", ((OracleTransaction) again.get(0)).getName());
		assertEquals(query.getSql(), q2.getSql());
		assertEquals("SessionThreshold", q2.getMapProperty("sessions"));
		// The round trip keeps "None" for the MAP that had no threshold.
		assertEquals("None", q2.getMapProperty("waits"));
		// A file that does not exist gives a null root node rather than an exception.
		assertNull(new XMLDataReader(new File(dir, "missing.xml").getPath(), false).getRootNode());
	}
}
