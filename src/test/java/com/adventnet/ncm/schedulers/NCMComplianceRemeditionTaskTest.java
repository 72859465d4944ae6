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
 * CLI, and the run is recorded as a successful bulk execution of that template.
 */
public class NCMComplianceRemeditionTaskTest {

	@Test
	@SuppressWarnings("deprecation")
	public void queuedDeviceGetsTheRemediationTemplate() throws Exception {
		long template = 0;
		try (LocalTelnetDevice device = new LocalTelnetDevice("remedy-r1"); Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			try {
				template = LocalTelnetDevice.id(c, "INSERT INTO NCMTemplate (TEMPLATE_NAME, TEMPLATE_TYPE, TEMPLATE_CONTENTS) VALUES ('remedy-test', 'Configlet', ?) RETURNING TEMPLATE_ID",
						"no ip http server\nservice password-encryption\n".getBytes());
				Properties props = new Properties();
				props.put("loginName", "admin");
				props.put("templateID", template);
				NCMPrioritizedScheduler.getScheduler(NCMPrioritizedScheduler.COMPLIANCE_REMEDITION_SCHEDULE).addResource(device.resourceId, props);
				String result = null;
				for (int i = 0; i < 100 && !"COMPLETED SUCCESS".equals(result); i++) {
					Thread.sleep(100);
					try (ResultSet rs = st.executeQuery("SELECT s.STATUS || ' ' || COALESCE(s.RESULT, '') FROM NCMBulkExecutionStatus s JOIN NCMBulkExecution e ON e.EXECUTION_ID = s.EXECUTION_ID WHERE e.TEMPLATE_ID = " + template)) {
						result = rs.next() ? rs.getString(1) : null;
					}
				}
				assertEquals("COMPLETED SUCCESS", result);
				assertEquals(Arrays.asList("no ip http server", "service password-encryption"), device.commands);
			} finally {
				st.execute("DELETE FROM NCMBulkExecution WHERE TEMPLATE_ID = " + template);
				st.execute("DELETE FROM NCMTemplate WHERE TEMPLATE_ID = " + template);
				NCMPrioritizedScheduler.NCMPrioritizedDS ds = NCMPrioritizedScheduler.getScheduler(NCMPrioritizedScheduler.COMPLIANCE_REMEDITION_SCHEDULE);
				ds.stop();
				ds.join(5000);
			}
		}
	}
}
