/*
 * Checks RCAUtil.getParentAndChildDevices against the comma-separated DEPENDENT column of
 * OpManagerObject. cleanUp deletes the rcat-* rows.
 */
package com.calvodex.opmanager.server.rca;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Test;
import testsupport.TestDb;

/** A device's children are the devices that name it among the parents they depend on. */
public class RCAUtilTest {

	@After
	public void cleanUp() throws Exception {
		TestDb.sql("DELETE FROM OpManagerObject WHERE NAME LIKE 'rcat-%'");
	}

	@Test
	public void childWithSeveralParentsIsListed() throws Exception {
		TestDb.sql("INSERT INTO OpManagerObject (NAME) VALUES ('rcat-p1'), ('rcat-p2')",
				"INSERT INTO OpManagerObject (NAME, DEPENDENT) VALUES ('rcat-c1', 'rcat-p1,rcat-p2'), ('rcat-c2', 'rcat-p1')");
		// rcat-c1 names two parents, yet it must still be listed under rcat-p1 together with
		// rcat-c2.
		List list = new RCAUtil().getParentAndChildDevices(new String[] {"rcat-p1"});
		assertEquals("[rcat-c1, rcat-c2]", ((Map) list.get(0)).get("children").toString());
	}
}
