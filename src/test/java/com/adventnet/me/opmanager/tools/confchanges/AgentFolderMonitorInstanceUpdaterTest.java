/*
 * Seeds two devices, one with agent type MON-AGENT and one without, each with one folder monitor
 * linked through FILEMONITORSVSMOID. It then runs the patch step once and reads back both
 * monitors' status rows. cleanUp deletes the rows in roughly the reverse order of their insertion.
 */
package com.adventnet.me.opmanager.tools.confchanges;

import static org.junit.Assert.assertEquals;
import static testsupport.TestDb.rows;
import static testsupport.TestDb.sql;

import java.util.Hashtable;
import java.util.List;
import org.junit.After;
import org.junit.Test;

/** The patch step gives each folder monitor of an agent-monitored device a FolderTimeViolate status row, others none. */
public class AgentFolderMonitorInstanceUpdaterTest {

	@After
	public void cleanUp() throws Exception {
		sql("DELETE FROM FILEMONITORSTATUS WHERE FILEMONITORID IN (7401, 7402)", "DELETE FROM FILEMONITORSVSMOID WHERE FILEFOLDERMONITORID IN (7401, 7402)",
				"DELETE FROM FOLDERMONITORS WHERE FOLDERMONITORID IN (7401, 7402)", "DELETE FROM OpManagerObject WHERE NAME IN ('t3-agent', 't3-snmp')",
				"DELETE FROM ManagedObject WHERE MOID IN (7401, 7402)");
	}

	@Test
	public void addsStatusRowsForAgentDevicesOnly() throws Exception {
		// The IDs line up: monitor 7401 goes with device 7401 (t3-agent), and 7402 with 7402
		// (t3-snmp).
		sql("INSERT INTO ManagedObject (MOID, NAME) VALUES (7401, 't3-agent')", "INSERT INTO ManagedObject (MOID, NAME) VALUES (7402, 't3-snmp')",
				"INSERT INTO OpManagerObject (NAME, AGENTTYPE) VALUES ('t3-agent', 'MON-AGENT')", "INSERT INTO OpManagerObject (NAME) VALUES ('t3-snmp')",
				"INSERT INTO FOLDERMONITORS (FOLDERMONITORID, FOLDERNAME) VALUES (7401, '/var/log')",
				"INSERT INTO FOLDERMONITORS (FOLDERMONITORID, FOLDERNAME) VALUES (7402, '/tmp')",
				"INSERT INTO FILEMONITORSVSMOID VALUES (7401, 7401)", "INSERT INTO FILEMONITORSVSMOID VALUES (7402, 7402)");

		new AgentFolderMonitorInstanceUpdater().executeUpdate(new Hashtable());

		// Only monitor 7401 gets a row, with status 5 and zero failure count and error code; 7402
		// gets none.
		assertEquals(List.of("7401|FolderTimeViolate|5|0|0"),
				rows("SELECT FILEMONITORID, INSTANCE, STATUS, FAILURECOUNT, ERRORCODE FROM FILEMONITORSTATUS WHERE FILEMONITORID IN (7401, 7402)"));
	}
}
