package com.calvodex.opmanager.server.advancedreports;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

/** Each monitor column of a report gets its own SQL alias, even when two monitor names clean to the same text. */
public class AdvancedReportQueryHelperTest {

	@Test
	public void namesCleaningToTheSameTextGetDistinctAliases() {
		List<String> headers = new ArrayList<String>();
		AdvancedReportQueryHelper helper = new AdvancedReportQueryHelper();
		assertEquals("\"cpu_util_min\"", helper.constructMonitorColumnName("CPU-Util", "MIN", headers));
		assertEquals("\"cpu_util_min_\"", helper.constructMonitorColumnName("CPU Util", "MIN", headers));
	}
}
