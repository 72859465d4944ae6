/*
 * Runs the group-parameter patch step twice over GroupSettings rows that start at
 * DISABLE_GROUP_ALARMS false and ELEMENTS_PER_GROUPCOUNT 2000, changing serverparameters.conf
 * between the runs and checking which values each run copies. The @After hook removes the test
 * conf, reloads the server parameters and deletes both rows.
 */
package com.adventnet.me.opmanager.tools.confchanges;

import static org.junit.Assert.assertEquals;
import static testsupport.TestDb.rows;
import static testsupport.TestDb.sql;

import com.adventnet.nms.util.NmsUtil;
import java.util.Hashtable;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import testsupport.TestConf;

/** The patch step copies group parameters set away from their defaults in serverparameters.conf into GroupSettings. */
public class GroupConfParamChangesTest {

	@After
	public void cleanUp() throws Exception {
		TestConf.removeAll();
		// Reloads the server parameters once the test conf is gone, so its values do not stay
		// loaded for later tests.
		NmsUtil.readServerParams();
		sql("DELETE FROM GroupSettings WHERE PROPNAME IN ('DISABLE_GROUP_ALARMS', 'ELEMENTS_PER_GROUPCOUNT')");
	}

	@Test
	public void copiesOnlyValuesAwayFromTheDefaults() throws Exception {
		// Deleting first means the inserts cannot clash with rows left by an earlier run.
		sql("DELETE FROM GroupSettings WHERE PROPNAME IN ('DISABLE_GROUP_ALARMS', 'ELEMENTS_PER_GROUPCOUNT')",
				"INSERT INTO GroupSettings (PROPNAME, PROPVAL) VALUES ('DISABLE_GROUP_ALARMS', 'false')",
				"INSERT INTO GroupSettings (PROPNAME, PROPVAL) VALUES ('ELEMENTS_PER_GROUPCOUNT', '2000')");
		TestConf.put("serverparameters.conf", "DISABLE_GROUP_ALARMS true\nELEMENTS_PER_GROUPCOUNT 2000\n");

		new GroupConfParamChanges().executeUpdate(new Hashtable());
		// true is away from the default false and is copied, while 2000 equals what the row
		// already holds.
		assertEquals(List.of("DISABLE_GROUP_ALARMS|true", "ELEMENTS_PER_GROUPCOUNT|2000"),
				rows("SELECT PROPNAME, PROPVAL FROM GroupSettings WHERE PROPNAME IN ('DISABLE_GROUP_ALARMS', 'ELEMENTS_PER_GROUPCOUNT') ORDER BY PROPNAME"));

		// false is the default, so the second run keeps the true copied before; 5000 is away from
		// 2000 and replaces it.
		TestConf.put("serverparameters.conf", "DISABLE_GROUP_ALARMS false\nELEMENTS_PER_GROUPCOUNT 5000\n");
		new GroupConfParamChanges().executeUpdate(new Hashtable());
		assertEquals(List.of("DISABLE_GROUP_ALARMS|true", "ELEMENTS_PER_GROUPCOUNT|5000"),
				rows("SELECT PROPNAME, PROPVAL FROM GroupSettings WHERE PROPNAME IN ('DISABLE_GROUP_ALARMS', 'ELEMENTS_PER_GROUPCOUNT') ORDER BY PROPNAME"));
	}
}
