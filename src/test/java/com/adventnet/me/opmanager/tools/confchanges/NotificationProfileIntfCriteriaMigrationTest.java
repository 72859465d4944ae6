/*
 * Seeds profile 9901, associated with criteria 9901 (yes), 9902 (all) and 9903 (no), plus
 * criterion 9904 that no profile uses; 9901 holds two interface names. It runs the migration once
 * and checks the monitor types and the copied interface names.
 */
package com.adventnet.me.opmanager.tools.confchanges;

import static org.junit.Assert.assertEquals;
import static testsupport.TestDb.rows;
import static testsupport.TestDb.sql;

import java.util.Hashtable;
import java.util.List;
import org.junit.After;
import org.junit.Test;

/**
 * Interface criteria of notification profiles get their monitor types ("no" stays without), the selected interfaces are
 * copied for the threshold monitors, and criteria of no profile are dropped.
 */
public class NotificationProfileIntfCriteriaMigrationTest {

	@After
	public void cleanUp() throws Exception {
		sql("DELETE FROM ProfileCriteria WHERE CRITERIAID BETWEEN 9901 AND 9904", "DELETE FROM NotificationProfile WHERE PROFILEID = 9901");
	}

	@Test
	public void migratesInterfaceCriteria() throws Exception {
		// Removes leftovers of a run that stopped early, so the inserts do not collide.
		cleanUp();
		sql("INSERT INTO NotificationProfile (PROFILEID, PROFILENAME) VALUES (9901, 't3b-profile')",
				"INSERT INTO ProfileCriteria (CRITERIAID, CRITERIANAME, INTF) VALUES (9901, 'GLOBAL', 'yes'), (9902, 'GLOBAL', 'all'), (9903, 'GLOBAL', 'no'), (9904, 'GLOBAL', 'yes')",
				"INSERT INTO ProfileAssociation (PROFILEID, CRITERIAID) VALUES (9901, 9901), (9901, 9902), (9901, 9903)",
				"INSERT INTO InterfaceRuleList (CRITERIAID, INTFNAME) VALUES (9901, 'IF-t3b-1'), (9901, 'IF-t3b-2')");
		new NotificationProfileIntfCriteriaMigration().executeUpdate(new Hashtable());
		// 9904 is missing because no profile uses it; yes and all get UTIL,ERROR,DISCARD appended,
		// and 9903 keeps no value.
		assertEquals(List.of("9901|yes,UTIL,ERROR,DISCARD", "9902|all,UTIL,ERROR,DISCARD", "9903|null"),
				rows("SELECT CRITERIAID, INTFMONITORTYPE FROM ProfileCriteria WHERE CRITERIAID BETWEEN 9901 AND 9904 ORDER BY CRITERIAID"));
		// Only 9901 had selected interfaces, so both of its names appear, and nothing appears for
		// the other criteria.
		assertEquals(List.of("9901|IF-t3b-1", "9901|IF-t3b-2"),
				rows("SELECT CRITERIAID, INTFNAME FROM InterfaceRuleListForThresholdMonitors WHERE CRITERIAID BETWEEN 9901 AND 9904 ORDER BY INTFNAME"));
	}
}
