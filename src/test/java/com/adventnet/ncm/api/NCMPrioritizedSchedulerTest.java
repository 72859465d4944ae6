package com.adventnet.ncm.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.adventnet.db.api.RelationalAPI;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;

import org.junit.After;
import org.junit.Test;

/**
 * The prioritized scheduler of the vulnerability data update: two tasks queued for one resource run
 * the type's task class one after the other, in the order they were queued (the second waits until
 * the first releases the resource), so that the update ends as stored.
 */
public class NCMPrioritizedSchedulerTest {

	@After
	@SuppressWarnings("deprecation")
	public void tearDown() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			st.execute("DELETE FROM NCMFVSyncDetails");
		}
		// the scheduler's worker waits for work for good: end it so that no thread outlives the test
		NCMPrioritizedScheduler.NCMPrioritizedDS ds = NCMPrioritizedScheduler.getScheduler(NCMPrioritizedScheduler.FIRM_VULN_DATA_UPDATE);
		ds.stop();
		ds.join(5000);
	}

	private static Properties audit(String status) {
		Properties props = new Properties();
		props.put("action", "audit");
		props.put("status", status);
		props.put("File_version", "7");
		return props;
	}

	@Test
	public void tasksOfOneResourceRunInTurn() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			st.execute("DELETE FROM NCMFVSyncDetails");
		}
		NCMPrioritizedScheduler.NCMPrioritizedDS ds = NCMPrioritizedScheduler.getScheduler(NCMPrioritizedScheduler.FIRM_VULN_DATA_UPDATE);
		assertSame(ds, NCMPrioritizedScheduler.getScheduler(NCMPrioritizedScheduler.FIRM_VULN_DATA_UPDATE));
		ds.addResource("audit", audit("INPROGRESS"));
		ds.addResource("audit", audit("SUCCESS"));
		String state = null;
		for (int i = 0; i < 100 && !"SUCCESS 7".equals(state); i++) {
			Thread.sleep(100);
			try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement();
					ResultSet rs = st.executeQuery("SELECT STATUS || ' ' || FILE_VERSION FROM NCMFVSyncDetails")) {
				state = rs.next() ? rs.getString(1) : null;
			}
		}
		assertEquals("SUCCESS 7", state);
	}
}
