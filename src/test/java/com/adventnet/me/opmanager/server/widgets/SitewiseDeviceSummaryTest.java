/*
 * Both tests seed one probe site, a Region object with SITEID 7 listed in RegionalServerInfo, and
 * run SitewiseDeviceSummary. Each expects the sitewiseSummary view and one Object-array row for
 * the site. The first test adds two devices under the probe with three alarms and checks every
 * field of the row. The second checks that a business-view user asking for the Network view still
 * gets the site.
 */
package com.adventnet.me.opmanager.server.widgets;

import static org.junit.Assert.assertEquals;

import com.adventnet.nms.util.NmsUtil;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import testsupport.TestDb;

/** Per probe site: its active alarms, the devices raising them and all its devices; cleared alarms are not counted. */
public class SitewiseDeviceSummaryTest {

	@After
	public void cleanUp() throws Exception {
		TestDb.sql("DELETE FROM Alert WHERE SOURCE LIKE 'swsTest%'", "DELETE FROM OpManagerObject WHERE NAME LIKE 'swsTest%'",
				"DELETE FROM ManagedObject WHERE NAME LIKE 'swsTest%'", "DELETE FROM RegionalServerInfo WHERE NAME = 'swsTest-probe'",
				"DELETE FROM AddnlReportParams WHERE ID = -962");
	}

	@Test
	public void alarmAndDeviceCountsPerSite() throws Exception {
		cleanUp();
		if (NmsUtil.relapi == null) {
			NmsUtil.relapi = new com.adventnet.nms.store.relational.RelationalAPI();
		}
		TestDb.sql("INSERT INTO ManagedObject (MOID, NAME, TYPE, DISPLAYNAME, SITEID) VALUES (961001, 'swsTest-probe', 'Region', 'Site A', 7)",
				"INSERT INTO RegionalServerInfo (NAME) VALUES ('swsTest-probe')",
				"INSERT INTO ManagedObject (MOID, NAME, TYPE, PROBEID) VALUES (961002, 'swsTest-d1', 'Node', 961001), (961003, 'swsTest-d2', 'Node', 961001)",
				"INSERT INTO OpManagerObject (NAME) VALUES ('swsTest-d1'), ('swsTest-d2')",
				"INSERT INTO Alert (ID, ENTITY, SOURCE, SEVERITY) VALUES (961101, 'swsTest-d1_cpu', 'swsTest-d1', 1), (961102, 'swsTest-d1_mem', 'swsTest-d1', 2), (961103, 'swsTest-d2_cpu', 'swsTest-d2', 5)");
		WidgetParams params = new WidgetParams();
		params.reportID = -961L;
		WidgetResponse response = new SitewiseDeviceSummary().generateWidget(params);
		assertEquals("sitewiseSummary", response.forward);
		List<Object[]> rows = (List<Object[]>) response.reportData;
		assertEquals(1, rows.size());
		// name, display name, id, site, alarms, devices, devices in alarm
		assertEquals(Arrays.asList("swsTest-probe", "Site A", "961001", "7", "2", "2", "1"),
				Arrays.stream(rows.get(0)).map(String::valueOf).collect(java.util.stream.Collectors.toList()));
	}

	@Test
	public void networkViewOfABusinessViewUser() throws Exception {
		cleanUp();
		if (NmsUtil.relapi == null) {
			NmsUtil.relapi = new com.adventnet.nms.store.relational.RelationalAPI();
		}
		TestDb.sql("INSERT INTO ManagedObject (MOID, NAME, TYPE, DISPLAYNAME, SITEID) VALUES (961001, 'swsTest-probe', 'Region', 'Site A', 7)",
				"INSERT INTO RegionalServerInfo (NAME) VALUES ('swsTest-probe')",
				"INSERT INTO AddnlReportParams (ID, KEYCOLUMN, VALUECOLUMN) VALUES (-962, 'viewName', 'Network')");
		WidgetParams params = new WidgetParams();
		params.reportID = -962L;
		// Marks the user as business-view scoped by hand instead of deriving it from stored roles.
		params.isBVScopedUser = true;
		params.userId = 1L;
		WidgetResponse response = new SitewiseDeviceSummary().generateWidget(params);
		assertEquals("sitewiseSummary", response.forward);
		assertEquals(1, ((List<Object[]>) response.reportData).size());
	}
}
