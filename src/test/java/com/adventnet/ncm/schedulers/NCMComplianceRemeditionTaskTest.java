package com.adventnet.ncm.schedulers;

import static org.junit.Assert.assertEquals;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ncm.api.NCMPrioritizedScheduler;
import com.adventnet.ncm.devicemgmt.LocalTelnetDevice;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Properties;

import org.junit.Test;

/**
 * Remediation of a device that failed its compliance check: the device queued on the remediation
 * scheduler (as the compliance check queues it) gets the remediation template's commands over its
 * CLI, and the run is recorded as a successful bulk execution of that template. A second
 * remediation queued for the same device runs after the first one has finished.
 */
public class NCMComplianceRemeditionTaskTest {

	private static String result(Statement st, long template) throws Exception {
		try (ResultSet rs = st.executeQuery("SELECT s.STATUS || ' ' || COALESCE(s.RESULT, '') FROM NCMBulkExecutionStatus s JOIN NCMBulkExecution e ON e.EXECUTION_ID = s.EXECUTION_ID WHERE e.TEMPLATE_ID = " + template)) {
			return rs.next() ? rs.getString(1) : null;
		}
	}

	@Test
	@SuppressWarnings("deprecation")
	public void bothRemediationsOfOneDeviceRun() throws Exception {
		long[] templates = new long[2];
		try (LocalTelnetDevice device = new LocalTelnetDevice("remedy-r1"); Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			try {
				templates[0] = LocalTelnetDevice.id(c, "INSERT INTO NCMTemplate (TEMPLATE_NAME, TEMPLATE_TYPE, TEMPLATE_CONTENTS) VALUES ('remedy-test', 'Configlet', ?) RETURNING TEMPLATE_ID",
						"no ip http server\nservice password-encryption\n".getBytes());
				templates[1] = LocalTelnetDevice.id(c, "INSERT INTO NCMTemplate (TEMPLATE_NAME, TEMPLATE_TYPE, TEMPLATE_CONTENTS) VALUES ('remedy-test2', 'Configlet', ?) RETURNING TEMPLATE_ID",
						"no ip source-route\n".getBytes());
				for (long template : templates) {
					Properties props = new Properties();
					props.put("loginName", "admin");
					props.put("templateID", template);
					NCMPrioritizedScheduler.getScheduler(NCMPrioritizedScheduler.COMPLIANCE_REMEDITION_SCHEDULE).addResource(device.resourceId, props);
				}
				for (int i = 0; i < 150 && !"COMPLETED SUCCESS".equals(result(st, templates[1])); i++) {
					Thread.sleep(100);
				}
				assertEquals("COMPLETED SUCCESS", result(st, templates[0]));
				assertEquals("COMPLETED SUCCESS", result(st, templates[1]));
				assertEquals(Arrays.asList("no ip http server", "service password-encryption", "no ip source-route"), device.commands);
			} finally {
				for (long template : templates) {
					st.execute("DELETE FROM NCMBulkExecution WHERE TEMPLATE_ID = " + template);
					st.execute("DELETE FROM NCMTemplate WHERE TEMPLATE_ID = " + template);
				}
				NCMPrioritizedScheduler.NCMPrioritizedDS ds = NCMPrioritizedScheduler.getScheduler(NCMPrioritizedScheduler.COMPLIANCE_REMEDITION_SCHEDULE);
				ds.stop();
				ds.join(5000);
			}
		}
	}
}
