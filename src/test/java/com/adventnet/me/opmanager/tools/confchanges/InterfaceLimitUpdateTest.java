/*
 * Runs the interface-limit patch step twice over InterfaceSettings rows that start at 5000, with a
 * different MAX_INTF_COUNT in serverparameters.conf each time, and checks the count and probe
 * limits after each run.
 */
package com.adventnet.me.opmanager.tools.confchanges;

import static org.junit.Assert.assertEquals;
import static testsupport.TestDb.rows;
import static testsupport.TestDb.sql;

import com.adventnet.nms.util.NmsUtil;
import java.util.Hashtable;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import testsupport.TestConf;

/** The interface limits are raised to the defaults, or to a higher MAX_INTF_COUNT of serverparameters.conf. */
public class InterfaceLimitUpdateTest {

	@After
	public void cleanUp() throws Exception {
		TestConf.removeAll();
		NmsUtil.readServerParams();
		// Deletes both limit rows so the next run of the test starts from its own inserts.
		sql("DELETE FROM InterfaceSettings WHERE PROPNAME IN ('MAX_INTF_COUNT', 'MAX_INTF_COUNT_PROBE')");
	}

	@Test
	public void raisesTheLimits() throws Exception {
		sql("DELETE FROM InterfaceSettings WHERE PROPNAME IN ('MAX_INTF_COUNT', 'MAX_INTF_COUNT_PROBE')",
				"INSERT INTO InterfaceSettings (PROPNAME, PROPVAL) VALUES ('MAX_INTF_COUNT', '5000')",
				"INSERT INTO InterfaceSettings (PROPNAME, PROPVAL) VALUES ('MAX_INTF_COUNT_PROBE', '5000')");
		TestConf.put("serverparameters.conf", "MAX_INTF_COUNT 8000\n");
		// 8000 is below the default 10000, so the count is raised to 10000 and the probe limit to
		// its default 15000.
		new InterfaceLimitUpdate().executeUpdate(new Hashtable());
		assertEquals(List.of("MAX_INTF_COUNT|10000", "MAX_INTF_COUNT_PROBE|15000"),
				rows("SELECT PROPNAME, PROPVAL FROM InterfaceSettings WHERE PROPNAME LIKE 'MAX_INTF_COUNT%' ORDER BY PROPNAME"));

		// 12000 exceeds 10000 and is taken for the count, while the probe limit stays at 15000
		// because the conf value does not feed it.
		TestConf.put("serverparameters.conf", "MAX_INTF_COUNT 12000\n");
		new InterfaceLimitUpdate().executeUpdate(new Hashtable());
		assertEquals(List.of("MAX_INTF_COUNT|12000", "MAX_INTF_COUNT_PROBE|15000"),
				rows("SELECT PROPNAME, PROPVAL FROM InterfaceSettings WHERE PROPNAME LIKE 'MAX_INTF_COUNT%' ORDER BY PROPNAME"));
	}
}
