package com.adventnet.me.opmanager.tools.confchanges;

import static org.junit.Assert.assertEquals;
import static testsupport.TestDb.rows;
import static testsupport.TestDb.sql;

import java.util.Hashtable;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import testsupport.TestConf;

/**
 * The stock performance groups follow PerfGroupToMonitor.xml: the CPU group keeps the user's own graphs and gets the
 * listed ones instead of other stock ones (in percent); other stock groups become the user's; a user's group of a
 * stock name is kept under a new name.
 */
public class PerfGroupHandlerTest {

	private static final String GROUPS = "PERFGROUPNAME IN ('CPU Utilization', 'Memory Utilization', 'Disk Utilization', 't3b-old', 't3b-group', 't3b-group_1')";

	@After
	public void cleanUp() throws Exception {
		TestConf.removeAll();
		sql("DELETE FROM PERFGROUP WHERE " + GROUPS, "DELETE FROM GRAPHDETAILS WHERE GRAPHID BETWEEN 9981 AND 9984");
	}

	@Test
	public void followsTheStockGroups() throws Exception {
		cleanUp();
		TestConf.put("devicepackage/PerfGroupToMonitor.xml", "<PerfGroups>\n"
				+ "<PERFGROUPTOMONITOR PERFGROUPNAME=\"CPU Utilization\" POLICYNAME=\"t3b-cpu\"/>\n"
				+ "<PERFGROUPTOMONITOR PERFGROUPNAME=\"t3b-group\" POLICYNAME=\"t3b-other\"/>\n</PerfGroups>\n");
		sql("INSERT INTO GRAPHDETAILS (GRAPHID, GRAPHNAME, YAXISTEXT) VALUES (9981, 't3b-cpu', 'Percentage'), (9982, 't3b-custom', 'Percentage'),"
				+ " (9983, 't3b-stock', 'Percentage'), (9984, 't3b-other', 'ms')", "INSERT INTO CustomGraph (GRAPHID) VALUES (9982)",
				"INSERT INTO PERFGROUP (PERFGROUPID, PERFGROUPNAME, PERFGROUPTYPE) VALUES (9981, 'CPU Utilization', 1), (9982, 't3b-old', 1), (9983, 't3b-group', 2)",
				"INSERT INTO PERFGROUPTOMONITOR (PERFGROUPID, GRAPHID) VALUES (9981, 9982), (9981, 9983), (9983, 9983)");

		new PerfGroupHandler().executeUpdate(new Hashtable());
		assertEquals(List.of("CPU Utilization|1|9981", "CPU Utilization|1|9982", "Disk Utilization|1|null", "Memory Utilization|1|null", "t3b-group|1|9984",
				"t3b-group_1|2|9983", "t3b-old|2|null"),
				rows("SELECT g.PERFGROUPNAME, g.PERFGROUPTYPE, m.GRAPHID FROM PERFGROUP g LEFT JOIN PERFGROUPTOMONITOR m ON m.PERFGROUPID = g.PERFGROUPID WHERE g." + GROUPS
						+ " ORDER BY g.PERFGROUPNAME COLLATE \"C\", m.GRAPHID"));
		assertEquals(List.of("9981|%", "9982|Percentage"), rows("SELECT GRAPHID, YAXISTEXT FROM GRAPHDETAILS WHERE GRAPHID IN (9981, 9982) ORDER BY GRAPHID"));
	}
}
