/*
 * Seeds one category with three devices and six alarms under fixed IDs, asks the handler for its
 * top two devices, and checks the order and alarm counts it returns.
 */
package com.adventnet.me.opmanager.server.widgets;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Test;
import testsupport.TestDb;

/** The top devices of a category by their count of active (not clear) alarms, as many as the widget shows. */
public class CustomAlarmWidgetHandlerTest {

	@After
	public void cleanUp() throws Exception {
		TestDb.sql("DELETE FROM Alert WHERE SOURCE LIKE 'cawTest%'", "DELETE FROM ManagedObject WHERE NAME LIKE 'cawTest%'",
				"DELETE FROM CategoryDefinition WHERE CATEGORYNAME = 'cawTestCat'");
	}

	@Test
	public void topDevicesByActiveAlarms() throws Exception {
		// The @After cleanup also runs first, so rows left by an interrupted earlier run do not
		// clash with the fixed IDs inserted next.
		cleanUp();
		TestDb.sql("INSERT INTO CategoryDefinition (CATEGORYID, CATEGORYNAME) VALUES (963000, 'cawTestCat')",
				"INSERT INTO ManagedObject (MOID, NAME, TYPE, DISPLAYNAME) VALUES (963001, 'cawTest-d1', 'Node', 'D1'), (963002, 'cawTest-d2', 'Node', 'D2'), (963003, 'cawTest-d3', 'Node', 'D3')",
				"INSERT INTO Alert (ID, ENTITY, SOURCE, CATEGORY, SEVERITY) VALUES (963101, 'cawTest-d1_a', 'cawTest-d1', 'cawTestCat', 1), (963102, 'cawTest-d1_b', 'cawTest-d1', 'cawTestCat', 2), "
						+ "(963103, 'cawTest-d2_a', 'cawTest-d2', 'cawTestCat', 1), (963104, 'cawTest-d3_a', 'cawTest-d3', 'cawTestCat', 3), "
						+ "(963105, 'cawTest-d3_b', 'cawTest-d3', 'cawTestCat', 5), (963106, 'cawTest-d3_c', 'cawTest-d3', 'cawTestCat', 5)");
		WidgetParams params = new WidgetParams();
		params.reportID = -963L;
		params.category = "cawTestCat";
		params.initializeRange();
		params.range.type = 1;
		// showOnly caps the list at two rows, which the size check relies on.
		params.range.showOnly = 2;
		List<Map<String, Object>> rows = (List<Map<String, Object>>) new CustomAlarmWidgetHandler().generateWidget(params).reportData;
		assertEquals(2, rows.size());
		// D1 is expected first with 2, although d3 has three rows, so d3's severity-5 rows must
		// not count. The second row's name is left unchecked because d2 and d3 can tie at 1.
		assertEquals("D1", rows.get(0).get("displayName"));
		assertEquals(2, rows.get(0).get("alertCount"));
		assertEquals(1, rows.get(1).get("alertCount"));
	}
}
