/*
 * Puts three devices into NCMResource and end-of-life rows for two of them. It then asks
 * ReportBuilder for an inventory report and an EOL report, each filtered by a comma-separated
 * device list, and compares the returned rows as "column|column" strings.
 */
package com.calvodex.opmanager.server.reportbuilder;

import static org.junit.Assert.assertEquals;
import static testsupport.TestDb.sql;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.After;
import org.junit.Test;

/** The configuration-management reports of the report builder list only the devices asked for, by name or address. */
public class ReportBuilderTest {

	@After
	public void cleanUp() throws Exception {
		// Runs after every test, failed ones included, so the fixed ids 7831 to 7833 are free
		// again; the EOL rows go before the resources they name.
		sql("DELETE FROM NCMDeviceEOL WHERE RESOURCEID IN (7831, 7832, 7833)", "DELETE FROM NCMResource WHERE RESOURCEID IN (7831, 7832, 7833)");
	}

	/**
	 * Reads the list stored under the report type and joins the named columns of each row, a
	 * Properties, with "|" between columns only; e.g. resourcename rb-core and model C9300 give
	 * "rb-core|C9300", and a missing column appears as "null".
	 */
	private static List<String> rows(Map data, String type, String... columns) {
		List<String> rows = new ArrayList<>();
		for (Object each : (List) data.get(type)) {
			StringBuilder sb = new StringBuilder();
			for (String column : columns) {
				sb.append(sb.length() > 0 ? "|" : "").append(((Properties) each).getProperty(column));
			}
			rows.add(sb.toString());
		}
		return rows;
	}

	@Test
	public void inventoryAndEndOfLifeOfTheChosenDevices() throws Exception {
		sql("INSERT INTO NCMResource (RESOURCEID, RESOURCENAME, ADDRESS, MODEL) VALUES (7831, 'rb-core', '10.9.0.1', 'C9300'), (7832, 'rb-edge', '10.9.0.2', 'ISR4331'), (7833, 'rb-lab', '10.9.0.3', 'C2960')",
				"INSERT INTO NCMDeviceEOL (RESOURCEID, RESOURCENAME, MODEL, ENDOFSALEDATE) VALUES (7831, 'rb-core', 'C9300', '2028-10-31'), (7833, 'rb-lab', 'C2960', '2019-10-31')");
		ReportBuilder builder = new ReportBuilder();

		Map inventory = builder.getDataForReportType("NCM Inventory Report", "rb-core,10.9.0.2");
		assertEquals(List.of("rb-core|C9300", "rb-edge|ISR4331"), rows(inventory, "NCM Inventory Report", "resourcename", "model"));

		// All three devices are named, but rb-edge has no NCMDeviceEOL row, so only two rows are
		// expected.
		Map eol = builder.getDataForReportType("NCM EOL / EOS Report", "rb-core,rb-edge,rb-lab");
		assertEquals(List.of("rb-core|2028-10-31", "rb-lab|2019-10-31"), rows(eol, "NCM EOL / EOS Report", "resourcename", "endofsaledate"));
	}
}
