/*
 * Seeds one widget key and one CCTV key with a positive EXPIRY_TIME, runs the expiry update once
 * and expects both rows to read -1.
 */
package com.adventnet.me.opmanager.tools.confchanges;

import static org.junit.Assert.assertEquals;
import static testsupport.TestDb.rows;
import static testsupport.TestDb.sql;

import java.util.Hashtable;
import java.util.List;
import org.junit.After;
import org.junit.Test;

/** The patch step makes every embedded widget and CCTV link never expire. */
public class UpdateEmbedAuthExpiryTest {

	@After
	public void cleanUp() throws Exception {
		// Every test key starts with 't3-', so the LIKE pattern removes only rows this test made.
		sql("DELETE FROM WidgetAuthKey WHERE AUTHKEY LIKE 't3-%'", "DELETE FROM CCTVAuthKey WHERE AUTHKEY LIKE 't3-%'");
	}

	@Test
	public void embedLinksNeverExpire() throws Exception {
		sql("INSERT INTO WidgetAuthKey (AUTHKEY, WIDGETID, USER_ID, EXPIRY_TIME) VALUES ('t3-w1', 1, 1, 1700000000000)",
				"INSERT INTO CCTVAuthKey (AUTHKEY, CCTVID, USER_ID, EXPIRY_TIME) VALUES ('t3-c1', 1, 1, 1700000000000)");

		new UpdateEmbedAuthExpiry().executeUpdate(new Hashtable());

		// -1 is the EXPIRY_TIME both tables must hold for a link that never expires.
		assertEquals(List.of("-1"), rows("SELECT EXPIRY_TIME FROM WidgetAuthKey WHERE AUTHKEY = 't3-w1'"));
		assertEquals(List.of("-1"), rows("SELECT EXPIRY_TIME FROM CCTVAuthKey WHERE AUTHKEY = 't3-c1'"));
	}
}
