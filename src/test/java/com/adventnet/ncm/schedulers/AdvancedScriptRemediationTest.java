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
 * A remediation template in the advanced script form, queued for a device as the compliance check
 * queues it: each &lt;command&gt; block is sent to the device's CLI, also one spread over several lines.
 */
public class AdvancedScriptRemediationTest {

	@Test
	public void everyCommandBlockIsSent() throws Exception {
		try (LocalTelnetDevice device = new LocalTelnetDevice("adv-remedy-r1"); Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			long template = LocalTelnetDevice.id(c, "INSERT INTO NCMTemplate (TEMPLATE_NAME, TEMPLATE_TYPE, TEMPLATE_CONTENTS) VALUES ('adv-remedy-test', 'Configlet', ?) RETURNING TEMPLATE_ID",
					"<command>no ip http server</command>\n<command prompt='#' timeout='5'>\n    write memory\n</command>\n".getBytes());
			try {
				Properties props = new Properties();
				props.put("loginName", "admin");
				props.put("templateID", template);
				NCMPrioritizedScheduler.getScheduler(NCMPrioritizedScheduler.COMPLIANCE_REMEDITION_SCHEDULE).addResource(device.resourceId, props);
				String status = null;
				String result = null;
				// the device may read the last line after the run is recorded
				for (int i = 0; i < 150 && !("COMPLETED".equals(status) && device.commands.size() > 1); i++) {
					Thread.sleep(100);
					try (ResultSet rs = st.executeQuery("SELECT s.STATUS, s.RESULT FROM NCMBulkExecutionStatus s JOIN NCMBulkExecution e ON e.EXECUTION_ID = s.EXECUTION_ID WHERE e.TEMPLATE_ID = " + template)) {
						status = rs.next() ? rs.getString(1) : null;
						result = status == null ? null : rs.getString(2);
					}
				}
				assertEquals("SUCCESS", result);
				assertEquals(Arrays.asList("no ip http server", "write memory"), device.commands);
			} finally {
				st.execute("DELETE FROM NCMBulkExecution WHERE TEMPLATE_ID = " + template);
				st.execute("DELETE FROM NCMTemplate WHERE TEMPLATE_ID = " + template);
			}
		}
	}
}
