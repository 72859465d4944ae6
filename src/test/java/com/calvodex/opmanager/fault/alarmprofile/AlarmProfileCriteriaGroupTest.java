/*
 * Builds AlarmProfileCriteriaGroup objects directly. It checks that a process present in
 * ProcessDetails is accepted as a criterion column, and that a criteria query that fails against
 * the database gives an empty criteria list rather than an exception.
 */
package com.calvodex.opmanager.fault.alarmprofile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testsupport.TestDb.sql;

import com.adventnet.nms.util.NmsUtil;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** The criteria a group offers for a profile, and the check of a criterion chosen from them. */
public class AlarmProfileCriteriaGroupTest {

	/**
	 * The RelationalAPI is set only when none exists, so one already in place is kept.
	 */
	@BeforeClass
	public static void relationalApi() throws Exception {
		// as the running server has it
		if (NmsUtil.relapi == null) {
			NmsUtil.relapi = new com.adventnet.nms.store.relational.RelationalAPI();
		}
	}

	@After
	public void cleanUp() throws Exception {
		sql("DELETE FROM ProcessDetails WHERE ID = 990501");
	}

	@Test
	public void aMonitoredProcessIsAValidProcessCriterion() throws Exception {
		// The process name passed to isValidColumn below is the name inserted here.
		sql("INSERT INTO ProcessDetails (ID, PROCESSNAME, DISPLAYNAME, DOWNSEVERITY) VALUES (990501, 'apcg-proc', 'apcg-proc', 1)");
		AlarmProfileCriteriaGroup group = new AlarmProfileCriteriaGroup(3, "PROCESS_MONITORS", "Processes", "", "ProcessDetails", "", "ManagedObject.MOID", "Device",
				"processMonitor", null);
		assertTrue(group.isValidColumn("apcg-proc"));
	}

	@Test
	public void aFailedCriteriaQueryOffersNoCriteria() {
		// The criteria query reads from a table that does not exist, so running it fails.
		AlarmProfileCriteriaGroup group = new AlarmProfileCriteriaGroup(2, "PERFORMANCE_MONITORS", "Monitors", "", "MonitorLastPolledValues",
				"select POLICYNAME from NoSuchTable $scopeQuery", "ManagedObject.MOID", "Device", "perfMonitor", null);
		// The test expects an empty list under criteriaList, not null and not an exception out of
		// getProperties.
		HashMap<String, Object> props = group.getProperties(1, 1, new ArrayList<Long>(Arrays.asList(912001L)));
		assertEquals(new ArrayList<Object>(), props.get("criteriaList"));
	}
}
