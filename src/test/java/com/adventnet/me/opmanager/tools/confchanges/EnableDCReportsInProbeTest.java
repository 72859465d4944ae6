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

/**
 * On a probe the four domain controller reports are added once (a rerun adds none), with their category, owner,
 * criteria and range; a server that is no probe adds none.
 */
public class EnableDCReportsInProbeTest {

	private static final String DC_REPORTS = "NAME IN ('DCs Availability Report', 'DCs by CPU Utilization', 'DCs by Memory Utilization', 'DCs by Disk Utilization')";

	@After
	public void cleanUp() throws Exception {
		TestConf.removeAll();
		NmsUtil.readServerParams();
		sql("DELETE FROM ReportUserDetails WHERE REPORTID IN (SELECT ID FROM ReportDefinition WHERE " + DC_REPORTS + ")",
				"DELETE FROM ReportDefaultRange WHERE REPORTID IN (SELECT ID FROM ReportDefinition WHERE " + DC_REPORTS + ")",
				"DELETE FROM ReportDefinition WHERE " + DC_REPORTS, "DELETE FROM CategoryDefinition WHERE CATEGORYID = 9961",
				"DELETE FROM AaaUser WHERE USER_ID = 9961");
	}

	@Test
	public void addsTheReportsOnAProbeOnly() throws Exception {
		cleanUp();
		// the reports belong to the super admin (the first user when none has the role)
		sql("INSERT INTO CategoryDefinition (CATEGORYID, CATEGORYNAME) VALUES (9961, 'DomainController') ON CONFLICT DO NOTHING",
				"INSERT INTO AaaUser (USER_ID, FIRST_NAME) VALUES (9961, 't3b-admin')", "INSERT INTO AaaLogin (LOGIN_ID, USER_ID, NAME) VALUES (9961, 9961, 't3b-admin')");
		new EnableDCReportsInProbe().executeUpdate(new Hashtable());
		assertEquals(List.of("0"), rows("SELECT COUNT(*) FROM ReportDefinition WHERE " + DC_REPORTS));

		TestConf.put("serverparameters.conf", "SERVER_ROLE PROBE\n");
		NmsUtil.readServerParams();
		new EnableDCReportsInProbe().executeUpdate(new Hashtable());
		new EnableDCReportsInProbe().executeUpdate(new Hashtable());
		assertEquals(List.of("DCs Availability Report|DomainController|null|null", "DCs by CPU Utilization|DomainController|PolledData.POLICYNAME like '%CPUUtilization%'|10",
				"DCs by Disk Utilization|DomainController|PolledData.POLICYNAME like '%DiskUtilization%'|10",
				"DCs by Memory Utilization|DomainController|PolledData.POLICYNAME like '%MemoryUtilization%'|10"),
				rows("SELECT r.NAME, c.CATEGORYNAME, a.CRITERIABLOCK, g.RANGEVALUE FROM ReportDefinition r JOIN ReportDefaultCategory d ON d.REPORTID = r.ID"
						+ " JOIN CustomReport cr ON cr.ID = r.ID JOIN ReportUserDetails u ON u.REPORTID = r.ID JOIN CategoryDefinition c ON c.CATEGORYID = d.CATEGORYID"
						+ " LEFT JOIN ReportAdditionalCriteria a ON a.REPORTID = r.ID LEFT JOIN ReportDefaultRange g ON g.REPORTID = r.ID WHERE r." + DC_REPORTS + " ORDER BY r.NAME"));
		// each has its report type and data source
		assertEquals(List.of("Availability and Response|com.adventnet.me.opmanager.server.reports.AvailabilityReports|1",
				"Health and Performance|com.adventnet.me.opmanager.server.reports.UtilizationNodeReport|3"),
				rows("SELECT t.NAME, s.CLASSNAME, COUNT(*) FROM ReportDefinition r JOIN ReportType t ON t.ID = r.TYPE JOIN ReportDataSource s ON s.ID = r.DATASOURCE"
						+ " WHERE r." + DC_REPORTS + " GROUP BY t.NAME, s.CLASSNAME ORDER BY 1"));
	}
}
