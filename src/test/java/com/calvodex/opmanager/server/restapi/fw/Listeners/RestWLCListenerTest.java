/*
 * Passes three controller rows, one without a MOID, to RestWLCListener.processData with credential
 * id 77 and checks which RESTAPICREDENTIALMAP rows are written. Cleanup after each test deletes
 * the two MOIDs used.
 */
package com.calvodex.opmanager.server.restapi.fw.Listeners;

import static org.junit.Assert.assertEquals;

import com.calvodex.opmanager.server.restapi.configs.TableConfig;
import java.util.Properties;
import org.junit.After;
import org.junit.Test;
import testsupport.TestDb;

/** Each controller a discovery reports gets the discovery's credential, also when another row of the answer cannot be used. */
public class RestWLCListenerTest {

	@After
	public void cleanUp() throws Exception {
		TestDb.sql("DELETE FROM RESTAPICREDENTIALMAP WHERE MOID IN (990901, 990902)");
	}

	/**
	 * MOID is stored as a Long, and left out entirely when null.
	 */
	private static Properties controller(String name, Long moid) {
		Properties p = new Properties();
		p.put("name", name);
		if (moid != null) {
			p.put("MOID", moid);
		}
		return p;
	}

	@Test
	public void rowWithoutMoidDoesNotStopTheOthers() throws Exception {
		Properties rows = new Properties();
		rows.put("ROW_0", controller("wlcl-a", 990901L));
		rows.put("ROW_1", controller("wlcl-b", null));
		rows.put("ROW_2", controller("wlcl-c", 990902L));
		Properties additional = new Properties();
		// The credential id is given as the string "77".
		additional.put("credentialId", "77");

		// Properties is a Hashtable, so the rows are not visited in key order; both usable rows
		// must be mapped whichever order comes first.
		boolean success = new RestWLCListener().processData(rows, new TableConfig("WLCTable", null), additional);
		assertEquals("[990901|77, 990902|77]", TestDb.rows("SELECT MOID, CREDENTIALID FROM RESTAPICREDENTIALMAP WHERE MOID IN (990901, 990902) ORDER BY MOID").toString());
		// The row without a MOID makes the whole call return false, even though the other two rows
		// were saved.
		assertEquals(false, success);
	}
}
