/*
 * Checks that FolderMonitorEventGenerator counts consecutive failures before changing a folder
 * monitor's status. Setup clears the status rows of monitor 9201 and inserts a threshold
 * association and a threshold with condition '=', value 2, severity 1 and failure threshold 2. The
 * test feeds the same FolderExist value twice and reads STATUS and FAILURECOUNT after each call.
 */
package com.adventnet.me.opmanager.server.filefolder;

import static org.junit.Assert.assertEquals;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;

/**
 * A folder threshold raises only after its failure count of consecutive polls: with a failure
 * threshold of 2, a missing folder is counted once, then turns the monitor to the threshold severity.
 */
public class FolderMonitorEventGeneratorTest {

	@Before
	public void folderMonitor() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			for (String s : new String[] { "DELETE FROM FILEMONITORSTATUS WHERE FILEMONITORID = 9201",
					"DELETE FROM COMMONTHRESHOLDASSOCIATION WHERE COMMONPOLLID = 9201",
					"INSERT INTO COMMONTHRESHOLDASSOCIATION (COMMONASSOCIATIONID, COMMONPOLLID, MONITORTYPE, INSTANCE) VALUES (9201, 9201, 'FOLDER', 'FolderExist')",
					"INSERT INTO COMMONTHRESHOLDVALUES (COMMONTHRESHOLDID, THRESHOLDCONDITION, THRESHOLDVALUES, SEVERITY, FAILURETHRESHOLD, MESSAGE) VALUES (9201, '=', 2, 1, 2, '$MONITOR is $CURRENTVALUE')" }) {
				st.execute(s);
			}
		}
	}

	/**
	 * Returns status and failure count as "status/count"; rs.next() is not checked, so with no row
	 * getInt throws rather than returning a value.
	 */
	private static String status() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement();
				ResultSet rs = st.executeQuery("SELECT STATUS, FAILURECOUNT FROM FILEMONITORSTATUS WHERE FILEMONITORID = 9201 AND INSTANCE = 'FolderExist'")) {
			rs.next();
			return rs.getInt(1) + "/" + rs.getInt(2);
		}
	}

	@Test
	public void missingFolderRaisesOnSecondPoll() throws Exception {
		OpManagerObject device = new OpManagerObject();
		device.setName("127.0.0.1");
		device.setDisplayName("localhost");
		FolderMonitorObject folder = new FolderMonitorObject(9201, "logs", 9201, device, System.currentTimeMillis());
		Map values = new HashMap();
		// The assertions treat FolderExist "No" as a failed poll for this threshold.
		values.put("FolderExist", "No");
		FolderMonitorEventGenerator.getInstance().parseThresholdValues(values, folder, "FolderMonitorStats");
		// First poll: failure count 1, below the failure threshold of 2, with status 5.
		assertEquals("5/1", status());
		FolderMonitorEventGenerator.getInstance().parseThresholdValues(values, folder, "FolderMonitorStats");
		// Second poll reaches the failure threshold: status takes the threshold's severity 1 and
		// the count resets to 0.
		assertEquals("1/0", status());
	}
}
