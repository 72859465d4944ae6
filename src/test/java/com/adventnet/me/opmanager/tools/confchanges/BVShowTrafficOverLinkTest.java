/*
 * Seeds one map link and one other element, each with a showLabel property on map bv1, runs the
 * step once, and lists all their properties. cleanUp runs both before and after the test.
 */
package com.adventnet.me.opmanager.tools.confchanges;

import static org.junit.Assert.assertEquals;
import static testsupport.TestDb.rows;
import static testsupport.TestDb.sql;

import java.util.Hashtable;
import java.util.List;
import org.junit.After;
import org.junit.Test;

/** Each link's showLabel property is copied into a showTrafficOverLink property of the same map, owner and value; other names are left. */
public class BVShowTrafficOverLinkTest {

	@After
	public void cleanUp() throws Exception {
		sql("DELETE FROM MapUserProps WHERE NAME LIKE 't3b-%'", "DELETE FROM MapLink WHERE NAME LIKE 't3b-%'");
	}

	@Test
	public void copiesShowLabelOfLinks() throws Exception {
		cleanUp();
		// Only t3b-link has a MapLink row; t3b-node has a showLabel property but no link.
		sql("INSERT INTO MapLink (NAME) VALUES ('t3b-link')",
				"INSERT INTO MapUserProps (NAME, MAPNAME, OWNERNAME, PROPNAME, PROPVAL) VALUES ('t3b-link', 'bv1', 'admin', 'showLabel', 'false')",
				"INSERT INTO MapUserProps (NAME, MAPNAME, OWNERNAME, PROPNAME, PROPVAL) VALUES ('t3b-node', 'bv1', 'admin', 'showLabel', 'true')");
		new BVShowTrafficOverLink().executeUpdate(new Hashtable());
		// Ordering by name, then property, puts showLabel before showTrafficOverLink; the copy
		// keeps the value false.
		assertEquals(List.of("t3b-link|bv1|admin|showLabel|false", "t3b-link|bv1|admin|showTrafficOverLink|false", "t3b-node|bv1|admin|showLabel|true"),
				rows("SELECT NAME, MAPNAME, OWNERNAME, PROPNAME, PROPVAL FROM MapUserProps WHERE NAME LIKE 't3b-%' ORDER BY NAME, PROPNAME"));
	}
}
