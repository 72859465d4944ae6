/*
 * Writes one successful and one failed mail audit through the MailServerMonitor singleton. It then
 * reads rows with SOURCE 'audit-test' back in TIME order and checks subject, module, total time,
 * status and failure reason.
 */
package com.adventnet.nms.eventdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;

/** Every mail sent leaves an audit row; a failed one keeps its reason on one line. */
public class MailServerMonitorTest {

	@Test
	public void sentAndFailedMailsAreAudited() throws Exception {
		// Earlier rows with this source are cleared first, so the query sees only the two rows
		// written here.
		RelationalAPI.getInstance().execute("DELETE FROM MailServerAudit WHERE SOURCE = 'audit-test'");
		MailServerMonitor m = MailServerMonitor.getInstance();
		// A null module and a null failure map are stored as empty strings, which the assertions
		// on this row check.
		m.mailServerAudit(null, "audit-test", "opm@localhost", "admin@localhost", "ok", 1000L, 25L, null);
		Map<String, String> failure = new HashMap<>();
		// The reason holds an HTML line break. The stored row has a space in its place, keeping
		// the reason on one line.
		failure.put("failureReason", "relay refused<br>try later");
		m.mailServerAudit(null, "audit-test", "opm@localhost", "admin@localhost", "failed", 2000L, 40L, failure);

		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement();
				ResultSet rs = st.executeQuery("SELECT SUBJECT, MODULE, TOTALTIME, STATUS, FAILUREREASON FROM MailServerAudit"
						+ " WHERE SOURCE = 'audit-test' ORDER BY TIME")) {
			assertTrue(rs.next());
			assertEquals("ok", rs.getString(1));
			assertEquals("", rs.getString(2));
			assertEquals(25L, rs.getLong(3));
			assertTrue(rs.getBoolean(4));
			assertEquals("", rs.getString(5));
			assertTrue(rs.next());
			assertEquals("failed", rs.getString(1));
			assertFalse(rs.getBoolean(4));
			assertEquals("relay refused try later", rs.getString(5));
			assertFalse(rs.next());
		}
	}
}
