/*
 * Builds DashboardData from screen settings. Each component id joins, with hyphens, the values of
 * the listed keys, taken from the user properties before the component's own, and ends with the
 * component name. A key found in neither source gives null. getConsolidatedProps merges user
 * properties over component ones without changing the component's Properties. A component's data
 * is looked up by its id.
 */
package com.adventnet.nms.extranet.dashboard.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import org.junit.Test;

public class DashboardUtilityConstantsTest {

	@Test
	public void screenWidgetsGetIdsFromUserThenComponentSettings() {
		DashBoardScreenSettings screen = new DashBoardScreenSettings();
		screen.setComponentNameList(new String[] {"cpu", "disk"});
		Properties cpuProps = new Properties();
		cpuProps.put("period", "1h");
		screen.setComponentProperties("cpu", cpuProps);
		Properties diskProps = new Properties();
		diskProps.put("period", "1d");
		diskProps.put("host", "ignored");
		screen.setComponentProperties("disk", diskProps);
		Hashtable<String, ArrayList<String>> configs = new Hashtable<>();
		configs.put("cpu", new ArrayList<>(List.of("CPU", String.valueOf(DashboardUtilityConstants.LINE_CHART))));
		configs.put("disk", new ArrayList<>(List.of("Disk", String.valueOf(DashboardUtilityConstants.PIE_CHART))));
		Properties user = new Properties();
		user.put("host", "srv1");

		// For cpu, host comes from the user ("srv1") and period from cpuProps ("1h"), giving
		// srv1-1h-cpu. For disk, the user's host wins over the disk's "ignored", giving
		// srv1-1d-disk.
		DashboardData data = DashboardUtilityConstants.formDashDataObject("host,period", user, screen, configs);
		assertEquals(DashboardUtilityConstants.SUMMARY_DATA, data.getDataType());
		assertEquals(List.of("srv1-1h-cpu", "srv1-1d-disk"), data.getComponentIDList());
		// The chart type comes from the second entry of the component's config list.
		assertEquals(DashboardUtilityConstants.PIE_CHART, data.getComponentType("srv1-1d-disk"));
		// "zone" is in neither the user properties nor cpuProps, so no id can be formed.
		assertNull(DashboardUtilityConstants.formComponentIdWithoutComponent("host,zone", user, cpuProps));

		Properties merged = DashboardUtilityConstants.getConsolidatedProps(user, diskProps);
		assertEquals("srv1", merged.get("host"));
		assertEquals("1d", merged.get("period"));
		// The merge leaves the component's own Properties unchanged.
		assertEquals("ignored", diskProps.get("host"));
	}

	@Test
	public void screenWithAnUnsetKeyGetsNoData() {
		DashBoardScreenSettings screen = new DashBoardScreenSettings();
		screen.setComponentNameList(new String[] {"cpu"});
		screen.setComponentProperties("cpu", new Properties());
		Hashtable<String, ArrayList<String>> configs = new Hashtable<>();
		configs.put("cpu", new ArrayList<>(List.of("CPU", String.valueOf(DashboardUtilityConstants.LINE_CHART))));
		// host is unset in both the user and the component properties, so no data object is built
		// at all.
		assertNull(DashboardUtilityConstants.formDashDataObject("host", new Properties(), screen, configs));
	}

	@Test
	public void dataSetForAComponentIsFoundByItsId() {
		DashboardData data = new DashboardData();
		data.setComponent("cpu", DashboardUtilityConstants.LINE_CHART);
		data.setComponent("disk", DashboardUtilityConstants.PIE_CHART);
		data.setData("disk", "d1");
		data.setData("cpu", "c1");
		// A second setData for disk replaces "d1". The order of the calls across components does
		// not matter to the lookup.
		data.setData("disk", "d2");
		assertEquals("c1", data.getComponentData("cpu"));
		assertEquals("d2", data.getComponentData("disk"));
	}
}
