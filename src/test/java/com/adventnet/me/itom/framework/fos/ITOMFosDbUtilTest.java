package com.adventnet.me.itom.framework.fos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testsupport.TestDb.rows;
import static testsupport.TestDb.sql;

import java.util.List;
import org.junit.After;
import org.junit.Test;
import testsupport.TestConf;

/** The failover node table answers whether this node (ipaddr of itom_fos.conf) serves, and takes status changes. */
public class ITOMFosDbUtilTest {

	@After
	public void cleanUp() throws Exception {
		// Removes the conf entries so later tests don't see this ipaddr.
		TestConf.removeAll();
		sql("DELETE FROM FOSNodeDetails WHERE IP IN ('127.0.0.1', '127.0.0.2')");
	}

	@Test
	public void thisNodeServesOnlyOnceItsRowSaysSo() throws Exception {
		TestConf.put("itom_fos.conf", "ipaddr=127.0.0.1\n");
		// Clears both ids first so rows left by an aborted run can't break the inserts.
		sql("DELETE FROM FOSNodeDetails WHERE IP IN ('127.0.0.1', '127.0.0.2')",
				"INSERT INTO FOSNodeDetails (IP, STATUS) VALUES ('127.0.0.1', 'alive')",
				"INSERT INTO FOSNodeDetails (IP, STATUS, LAST_SERVING_TIME) VALUES ('127.0.0.2', 'serving', 1)");
		assertFalse(ITOMFosDbUtil.isCurrentNodeServing());
		assertTrue(ITOMFosDbUtil.isCurrentNodeInStandbyMode());

		// The other node is marked down before this one serves, so afterwards exactly one serving
		// row exists, which getServingNodeIP returns.
		ITOMFosDbUtil.updateStatus("127.0.0.2", "down");
		ITOMFosDbUtil.updateStatus("127.0.0.1", "serving");

		assertTrue(ITOMFosDbUtil.isCurrentNodeServing());
		assertEquals("127.0.0.1", ITOMFosDbUtil.getServingNodeIP());
		assertEquals(List.of("127.0.0.1|serving", "127.0.0.2|down"), rows("SELECT IP, STATUS FROM FOSNodeDetails WHERE IP IN ('127.0.0.1', '127.0.0.2') ORDER BY IP"));
	}
}
