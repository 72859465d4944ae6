/*
 * Calls ConfigExecutionTask directly with a TaskContext for a device served by LocalTelnetDevice,
 * then checks three results: the ERRORCODE the task writes into the same details map, the commands
 * the device received and the device's NCMExecutionInfo row.
 */
package com.adventnet.ncm.devicemgmt.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ncm.devicemgmt.LocalTelnetDevice;
import com.adventnet.taskengine.TaskContext;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;

/**
 * A scheduled CLI configlet (ScriptExecution): its lines are sent to the device one by one over
 * telnet, the device's replies are kept as the device's execution info, and the run ends with
 * error code -1.
 */
public class ConfigExecutionTaskTest {

	@Test
	public void configletLinesRunOnTheDevice() throws Exception {
		// try-with-resources closes the device after all checks, including the database read.
		try (LocalTelnetDevice device = new LocalTelnetDevice("cfgexec-r1")) {
			HashMap backup = new HashMap();
			// Backups before and after the configlet are switched off; the command list asserted
			// below holds only the two configlet lines.
			backup.put("BACKUP_BEFORE_TEMPLATE", Boolean.FALSE);
			backup.put("BACKUP_AFTER_TEMPLATE", Boolean.FALSE);
			HashMap input = new HashMap();
			// The text ends in a newline and its second line starts with a space, yet the recorded
			// commands hold neither the leading space nor an empty line.
			input.put("{UserInput:CommandToExecute}", "interface Gi0/1\n description uplink\n");
			HashMap details = new HashMap();
			details.put("OPERATIONTYPE", "ScriptExecution");
			details.put("RESOURCEID", device.resourceId);
			details.put("USERNAME", "admin");
			details.put("BACKUP_ENABLED", backup);
			details.put("CONFIG_USER_INPUT", input);
			new ConfigExecutionTask().executeTask(new TaskContext(0L, null, details));
			// ERRORCODE -1 is expected together with IS_SUCCESS true in the row read below.
			assertEquals(-1, details.get("ERRORCODE"));
			assertEquals(Arrays.asList("interface Gi0/1", "description uplink"), device.commands);
			try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement();
					ResultSet rs = st.executeQuery("SELECT IS_SUCCESS, RESPONSE FROM NCMExecutionInfo WHERE RESOURCEID = " + device.resourceId)) {
				assertTrue(rs.next());
				assertTrue(rs.getBoolean(1));
				// The stored response must contain the device's reply to the second line.
				assertTrue(rs.getString(2), rs.getString(2).contains("ok: description uplink"));
			}
		}
	}
}
